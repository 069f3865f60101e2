/*
 * Static helpers send JSON POST requests to named service endpoints and turn the replies into
 * JSONObjects. Most public methods build a body, add UserId and Password through
 * addAutenticationInformation, encode it as UTF-8 bytes and hand it to httpPost. httpPost runs
 * each request on a fresh client with 30-second timeouts and accepts only status 200 or 201 with a
 * body that parses as a JSON object. Any other outcome yields null and, when a
 * NetworkResultReceiver is given, a result code with a STATUS_MESSAGE string. fetchUnitsByUser
 * goes further and replaces the stored units through a ContentResolver.
 */
package se.selvabex.ia.network;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.selvabex.ia.AFAApplication;
import se.selvabex.ia.NetworkResultReceiver;
import se.selvabex.ia.storage.AfaContentProvider;
import se.selvabex.ia.utils.ALog;
import se.selvabex.ia.utils.FlurryUtils;
import se.selvabex.ia.utils.UserInformationStorage;

/**
 * Static methods for networking.<br>
 * <br>
 * Methods returning a JSONObject return null if there was a problem; supply a
 * NetworkResultReceiver to get the status code and error message.
 * <br>
 * <br>
 * When networking done in UI thread, use {@link NetworkResultReceiver}.
 * When networking done by service, NetworkResultReceiver is set to null.
 */
public final class NetworkUtilities {
   
   /**
    * Only isAlive and the test-only postOccurrence build URLs from this constant; the other
    * requests use the per-user backend through getServiceUrl.
    */
   public static final String BASE_URL = "https://backend.example/ia/api/2/";
   /**
    * Charset name for getBytes in getUTF8Entity; "UTF8" is an alias Java accepts.
    */
   private static final String ENCODING = "UTF8";
   
   private NetworkUtilities () {
      // Thrown so that even a reflective call cannot create an instance.
      throw new AssertionError();
   }

   private static String getBackend(Context c) {
      return UserInformationStorage.getBackend(c);
   }

   private static String getServiceUrl(Context c, String type) {
      // Plain concatenation with no separator, so the stored backend has to end with a slash for
      // an endpoint such as VerifyUser.ashx to land under its path.
      return getBackend(c)+type;
   }
   
   public static HttpClient getHttpClient () {
      // A new client is made for each request, so no connections or cookies carry over between
      // calls.
      final HttpClient client = new DefaultHttpClient();
      final HttpParams params = client.getParams();
      // The same 30 000 ms limit bounds connecting, waiting for reply data and waiting for a
      // pooled connection; exceeding any of them ends in an IOException caught in httpPost.
      HttpConnectionParams.setConnectionTimeout(params, HTTP_REQUEST_TIMEOUT_MS);
      HttpConnectionParams.setSoTimeout(params, HTTP_REQUEST_TIMEOUT_MS);
      ConnManagerParams.setTimeout(params, HTTP_REQUEST_TIMEOUT_MS);
      return client;
   }
   
   /**
    * Post some content and return JSONObject if request successful, null otherwise.
    * 
    * @param httpPost
    *           Complete HttpPost object, with URI and everything.
    * @return Response from server. Will be null if server not available, null if response is not
    *         JSON, null if the status is not accepted or if client reached timeout.
    */
   private static JSONObject httpPost (HttpPost httpPost, NetworkResultReceiver resultreceiver) {
      
      // Stays null on every failure path, so null is the one failure signal callers see.
      JSONObject object = null;
      // Each call keeps its own response reader so that its finally block closes that one.
      BufferedReader ireader = null;
      try {
         // execute is synchronous and blocks the calling thread up to the timeouts set in
         // getHttpClient.
         final HttpResponse getResponse = getHttpClient().execute(httpPost);
         
         final int statusCode = getResponse.getStatusLine().getStatusCode();
         
         // Only 200 and 201 count as success; a 204, for example, also ends here.
         if (isNotAccepted(statusCode)) {
            Bundle b = new Bundle();
            String errorMessage = getResponse.getStatusLine()
                  .toString();
            // Keeps at most the last 200 characters of the status line: a 250-character line
            // becomes substring(50, 250), and a shorter line is kept whole because Math.max clamps
            // the start at 0.
            int len = errorMessage.length();
            b.putString("STATUS_MESSAGE", errorMessage.substring(
                  Math.max(len - 200, 0), len));
            if (resultreceiver != null) {
               tellResultReceiver(resultreceiver, statusCode, b);
            }
            // The body of a rejected response is never read.
            return null;
         }
         
         // Check for response
         final HttpEntity getResponseEntity = getResponse.getEntity();
         InputStream istream;
         
         // With no entity the stream stays null, so a 200 or 201 reply with no body returns null
         // without telling the receiver anything.
         if (getResponseEntity != null) {
            istream = getResponse.getEntity().getContent();
         } else {
            istream = null;
         }
         if (istream != null) {
            // The body is decoded as UTF-8 whatever charset the response declares.
            ireader = new BufferedReader(new InputStreamReader(
                  istream, "UTF8"));
            
            final StringBuilder sb = new StringBuilder();
            String line = null;
            // The whole body is read; lines are joined without newlines.
            while ((line = ireader.readLine()) != null) {
               sb.append(line);
            }
            String jsonString = sb.toString();
            
            // The reply must be a JSON object at its top level; an array or plain text throws
            // JSONException and is reported like a network error.
            object = new JSONObject(jsonString);
         }
      } catch (final IOException e) {
         // Timeouts and connection failures land here, and the receiver, if any, gets result code
         // 1.
         postExceptionToNetworkReceiver(resultreceiver, e);
         e.printStackTrace();
      } catch (final JSONException e) {
         postExceptionToNetworkReceiver(resultreceiver, e);
         e.printStackTrace();
      } finally {
         // Also runs after the early return for a rejected status, when ireader is still null.
         closeReader(ireader);
      }
      return object;
   }

   
   /**
    * Only for testing.
    */
   @Deprecated
   public static void postOccurrence () {

      String postJson = "{\"Password\":\"PASSWORD_PLACEHOLDER\",\"UserId\":\"testuser\",\"Occurrence\":{\"Attachments\":null," +
            "\"ContactPerson\":\"Anna Exempelsson\",\"CourseOfEvents\":\"Händelseförlopp\",\"Date\":\"2012-10-17\"," +
            "\"Email\":\"contact@mail.example\",\"EmploymentUnitId\":20285,\"InvolvedCause\":\"Anmälarens uppfattning om orsak\"," +
            "\"InvolvedProposal\":\"Anmälarens förslag på\\/utförd åtgärd\",\"Name\":\"Per Testsson\"," +
            "\"OccurrenceTypeId\":4,\"OccurrenceUnitId\":19103,\"PositionLat\":\"59,330599\",\"PositionLong\":\"18,062657\"," +
            "\"ReasonId\":14,\"Time\":\"12:10\"}}\n";
      try {
         // The JSON request goes URL-encoded in the query string, while the three image files go
         // as multipart parts of the body.
         String url = BASE_URL+"AttachFile.ashx?request="+URLEncoder.encode(postJson.toString(), "UTF8");

         HttpPost httpPost = new HttpPost(url);

         MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

         // The files are looked up in the root of external storage.
         File f = new File(Environment.getExternalStorageDirectory(), "test.png");
         reqEntity.addPart("Image 1", new FileBody(f));
         f = new File(Environment.getExternalStorageDirectory(), "test2.png");
         reqEntity.addPart("Image 2", new FileBody(f));
         f = new File(Environment.getExternalStorageDirectory(), "test3.png");
         reqEntity.addPart("Image 3", new FileBody(f));

         httpPost.setEntity(reqEntity);

         // The result is discarded and no receiver is passed, so failures show only in the log.
         httpPost(httpPost, null);

      } catch (UnsupportedEncodingException e1) {
         e1.printStackTrace();
      }
   }

   private static void tellResultReceiver (
         NetworkResultReceiver resultreceiver, final int statusCode,
         Bundle b) {
      // 500, 401, 470 and 471 reach the receiver as their own result codes; any other rejected
      // status becomes 1, the same code postExceptionToNetworkReceiver sends, so a 404 and a
      // timeout look alike to the receiver.
      if (statusCode == 500) {
         resultreceiver.send(500, b);
      } else if (statusCode == 401) {
         resultreceiver.send(401, b);
      } else if (statusCode == 470) {
         resultreceiver.send(470, b);
      } else if (statusCode == 471) {
         resultreceiver.send(471, b);
      } else {
         resultreceiver.send(1, b);
      }
   }
   
   private static void postExceptionToNetworkReceiver (
                  NetworkResultReceiver resultreceiver,
                  Exception e) {
      if (resultreceiver != null) {
         Bundle sendBundle = new Bundle();
         // The message is the "st" entry of the map FlurryUtils builds from the exception, cast to
         // String.
         sendBundle.putString("STATUS_MESSAGE", (String) FlurryUtils.makeFlurryParameterTrace(e).get("st"));
         resultreceiver.send(1, sendBundle);
      }
   }
   
   private static boolean isNotAccepted (final int statusCode) {
      // True for every status except 200 and 201.
      return statusCode != HttpStatus.SC_OK && statusCode != HttpStatus.SC_CREATED;
   }
   
   private static void closeReader (BufferedReader ireader) {
      if (ireader != null) {
         try {
            ireader.close();
         } catch (final IOException e) {
            e.printStackTrace();
         }
      }
   }
   
   /**
    * Url for testing the network connection.
    * 
    * @see #isAlive()
    */
   private static final String ISALIVE_URL = "IsAlive.ashx";
   private static final String PERMISSIONS_URL = "VerifyUser.ashx";
   /**
    * These endpoint names are appended to the stored backend by getServiceUrl.
    */
   public static final String SAVE_OCCURRENCE_URL = "SaveOccurrence.ashx";
   private static final String LISTS_BY_USER_URL = "GetListsByUser.ashx";
   /**
    * Url for getting a checklist
    */
   public static final String CHECKLIST_URL = "GetChecklistItems.ashx";
   /**
    * Url for getting a list of checklists
    */
   public static final String CHECKLISTS_URL = "GetChecklistByUser.ashx";
   public static final String UNIT_BY_USER_URL = "GetUnitsByUser.ashx";
   public static final String SAVE_CHECKLIST_URL = "SaveChecklist.ashx";
   public static final String POST_IMAGE = "AttachFile.ashx";
   
   /**
       * HTTP Timeout.
       */
   public static final int HTTP_REQUEST_TIMEOUT_MS = 30 * 1000;
   
   /**
    * Checks if connection is live.
    * <b>Sync method</b>
    * 
    * @return True if connected, false if not.
    */
   @Deprecated
   public static boolean isAlive () {
      final HttpPost httpPost = new HttpPost(BASE_URL + ISALIVE_URL);
      // Any reply that parses as a JSON object counts as alive; the request carries no body.
      return httpPost(httpPost, null) != null; // false, if something wrong
   }
   
   /**
    * @return null if communication with the server failed
    */
   public static JSONObject isLoginValid(final int employmentUnitId, NetworkResultReceiver resultReceiver, Context c) {
      
      try{ 
         HttpPost httpPost = new HttpPost(getServiceUrl(c, PERMISSIONS_URL));
         JSONObject postJson = new JSONObject();
         // Called on a fresh object, so UserId and Password each appear once.
         addAutenticationInformation(postJson, c);
         setJSONHeader(httpPost);   
         // An id of 0 is sent as JSON null, and any other id as a number.
         if (employmentUnitId == 0) {
            postJson.accumulate("EmploymentUnitId", JSONObject.NULL);
         }else{
            postJson.accumulate("EmploymentUnitId", employmentUnitId);
         }
         httpPost.setEntity(getUTF8Entity(postJson));
         // Status and network problems reach resultReceiver from inside httpPost.
         return httpPost(httpPost, resultReceiver);
      }catch (final JSONException e) {
         e.printStackTrace();
      } catch (UnsupportedEncodingException e1) {
         e1.printStackTrace();
      }
      // Reached only when building the request fails, and then no receiver is told.
      return null;
   }
   
   public static JSONObject postChecklist(Context c, NetworkResultReceiver receiver, final JSONObject postJson) {
      try{ 
         // Changes the caller's object in place; because accumulate turns a repeated key into an
         // array, posting the same object twice sends UserId and Password as two-element arrays.
         addAutenticationInformation(postJson, c);
         HttpPost httpPost = new HttpPost(getServiceUrl(c, SAVE_CHECKLIST_URL));
         // Unlike the fetch methods, this request gets no Content-type header from setJSONHeader.
         httpPost.setEntity(getUTF8Entity(postJson));
         return httpPost(httpPost, receiver);   
      }catch (final JSONException e) {
         e.printStackTrace();
      } catch (UnsupportedEncodingException e1) {
         e1.printStackTrace();
      }
      
      return null;
   }
   
   private static ByteArrayEntity getUTF8Entity (final JSONObject postJson) throws UnsupportedEncodingException {
      // The entity holds only the bytes; the content type comes from setJSONHeader where that is
      // called.
      return new ByteArrayEntity((postJson.toString()).getBytes(ENCODING));
   }
   
   /**
    * @return null if failed,
    */
   public static JSONObject fetchChecklists(Context c, final NetworkResultReceiver receiver) {
      JSONObject data;
      
      try {
         final HttpPost httpPost = new HttpPost(getServiceUrl(c, CHECKLISTS_URL));
         JSONObject postJson = new JSONObject();
         addAutenticationInformation(postJson, c);
         httpPost.setEntity(getUTF8Entity(postJson));
         setJSONHeader(httpPost);
         
         // Null when the reply is rejected, empty or not a JSON object.
         data = httpPost(httpPost, receiver);
      } catch (final JSONException e) {
         e.printStackTrace();
         data = null;
      } catch (UnsupportedEncodingException e) {
         e.printStackTrace();
         data = null;
      }
      return data;
   }
   
   /**
    * @return null if no network connection, null if not setup correctly, null if something bad happen
    */
   public static JSONObject fetchChecklist(Context c, final NetworkResultReceiver receiver) {
      JSONObject data;
      
      try {
         HttpPost httpPost = new HttpPost(getServiceUrl(c, CHECKLIST_URL));
         JSONObject postJson = new JSONObject();
         
         // The id comes from the application object, so the context's application must be an
         // AFAApplication; a ClassCastException here is not caught.
         postJson.accumulate("FtgChecklistId", ((AFAApplication) c.getApplicationContext()).getCurrentChecklistId());
         
         addAutenticationInformation(postJson, c);
         httpPost.setEntity(getUTF8Entity(postJson));
         setJSONHeader(httpPost);
         
         data = httpPost(httpPost, receiver);
      } catch (final JSONException e) {
         e.printStackTrace();
         data = null;
      } catch (UnsupportedEncodingException e) {
         e.printStackTrace();
         data = null;
      }
      return data;
   }

   public static JSONObject fetchOccurrenceFields(ContentResolver contentResolver, NetworkResultReceiver receiver, Context c) {
      JSONObject data;
      
      try {
         final HttpPost httpPost = new HttpPost(getServiceUrl(c, LISTS_BY_USER_URL));
         JSONObject postJson = new JSONObject();
         addAutenticationInformation(postJson, c);
         httpPost.setEntity(getUTF8Entity(postJson));
         setJSONHeader(httpPost);
         
         data = httpPost(httpPost, receiver);
      } catch (final JSONException e) {
         e.printStackTrace();
         data = null;
      } catch (UnsupportedEncodingException e) {
         e.printStackTrace();
         data = null;
      }
      return data;
   }

   public static JSONObject postOccurrence(
         NetworkResultReceiver receiver, final JSONObject postJson, Context c) {
      try{ 
         // Changes postJson in place, just as postChecklist does.
         addAutenticationInformation(postJson, c);
         HttpPost httpPost = new HttpPost(getServiceUrl(c, SAVE_OCCURRENCE_URL));
         httpPost.setEntity(getUTF8Entity(postJson));
         return httpPost(httpPost, receiver);   
      }catch (final JSONException e) {
         e.printStackTrace();
      } catch (UnsupportedEncodingException e1) {
         e1.printStackTrace();
      }
      
      return null;
   }

   public static boolean fetchUnitsByUser(ContentResolver contentResolver,
         NetworkResultReceiver receiver, Context c) {
      
      // Stays false on every failure, including a null reply from httpPost.
      boolean result = false;

      try {
         HttpPost httpPost = new HttpPost(getServiceUrl(c, UNIT_BY_USER_URL));
         JSONObject postJson = new JSONObject();
         addAutenticationInformation(postJson, c);
         httpPost.setEntity(getUTF8Entity(postJson));
         setJSONHeader(httpPost);

         JSONObject data = httpPost(httpPost, receiver);

         if (data != null) {
            // A reply without a Units array throws JSONException, and the method returns false.
            JSONArray units = data.getJSONArray("Units");
            // Every unit is parsed before the stored units are replaced, so a JSONException part
            // way leaves the stored units as they were.
            ContentValues[] rows = new ContentValues[units.length()];
            for (int i = 0, l=units.length(); i <l; i++) {
               JSONObject unit = units.getJSONObject(i);

               ContentValues values = new ContentValues();
               // Each row maps UnitName to employmentUnit and UnitId to emp_internalId; two units
               // in the reply give two rows in reply order.
               values.put("employmentUnit", unit.getString("UnitName"));
               values.put("emp_internalId", unit.getInt("UnitId"));
               // When the reply has at least one unit, a null resolver returns false here before
               // anything is deleted.
               if (contentResolver == null) {
                  return false;
               }
               rows[i] = values;
            }
            // Deletes every stored unit and then inserts the parsed rows, so the stored set
            // becomes exactly the reply's units.
            contentResolver.delete(AfaContentProvider.EMP_UNIT_CONTENT_URI, null, null);
            contentResolver.bulkInsert(AfaContentProvider.EMP_UNIT_CONTENT_URI, rows);
            result = true;
         }
      } catch (final JSONException e) {
         e.printStackTrace();
      } catch (UnsupportedEncodingException e1) {
         e1.printStackTrace();
      }
      return result;
      
   }
   
   private static void addAutenticationInformation(JSONObject postJson, Context c) throws JSONException {
      // Logs the body as it is before the credentials are added, so this log line does not hold
      // the password.
      ALog.d(postJson.toString());
      postJson.accumulate("Password", UserInformationStorage.getUserPassword(c));
      postJson.accumulate("UserId", UserInformationStorage.getUserId(c));
   }
   
   private static void setJSONHeader(HttpPost httpPost) {
      httpPost.setHeader("Content-type", "application/json; charset=UTF-8");
   }
   
   private static StringEntity makeStringEntity(final JSONObject postJson) throws UnsupportedEncodingException {
      // Percent-encodes the JSON text as for a form, so a space becomes "+" and a quote becomes
      // %22, then wraps the result as a string entity.
      return new StringEntity(URLEncoder.encode(postJson.toString(), "UTF8"));
   }
}
