/*
 * Shows a fixed, scrollable list of open-source libraries and their licenses in one padded text
 * view built in code, with no layout file.
 */
package se.selvabex.ia;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class AttributionsActivity extends AppCompatActivity {
    /**
     * Shown exactly as written; each library takes one line ending in a newline.
     */
    private static final String ATTRIBUTIONS = "Appen använder följande bibliotek med öppen källkod:\n\n"
            + "AndroidX (Android Open Source Project) – Apache License 2.0\n"
            + "Material Components for Android – Apache License 2.0\n"
            + "Glide – BSD, MIT och Apache License 2.0\n"
            + "Android Floating Action Button (com.getbase) – Apache License 2.0\n"
            + "Retrofit – Apache License 2.0\n"
            + "OkHttp – Apache License 2.0\n"
            + "Gson – Apache License 2.0\n"
            + "RxJava – Apache License 2.0\n"
            + "RxAndroid – Apache License 2.0\n"
            + "Timber – Apache License 2.0\n"
            + "Apache HttpComponents – Apache License 2.0\n"
            + "Visual Studio App Center SDK – MIT License\n"
            + "Kotlin standardbibliotek – Apache License 2.0\n";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = new TextView(this);
        // Converts 16 dp to pixels: at density 2.0 this gives 32 px, and the cast truncates, so at
        // 1.33 the result 21.28 becomes 21.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        // Makes the text view scroll its own contents, since it sits in no ScrollView.
        textView.setMovementMethod(new ScrollingMovementMethod());
        textView.setText(ATTRIBUTIONS);
        setContentView(textView);
    }
}
