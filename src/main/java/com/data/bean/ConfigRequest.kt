package com.data.bean

/** Body of the config call (POST api/config/check): who asks and which config entry. */
class ConfigRequest {
    var appSource: String? = null
    var channelName: String? = null
    var configKey: String? = null
}
