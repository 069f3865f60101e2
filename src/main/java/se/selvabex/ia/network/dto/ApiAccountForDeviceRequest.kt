/*
 * Request body linking a device id and a service id to a list of user accounts.
 */
package se.selvabex.ia.network.dto

import com.google.gson.annotations.SerializedName

class ApiAccountForDeviceRequest(
        @SerializedName("DeviceId") val deviceId: String,
        @SerializedName("ServiceId") val serviceId: Int,
        @SerializedName("UserAccounts") val accounts: List<ApiUserAccount>
)
