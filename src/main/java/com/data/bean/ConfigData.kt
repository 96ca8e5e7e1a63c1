package com.data.bean

/** A config entry: configValue holds a JSON VersionInfo; status 1 means it is published. */
class ConfigData(val configValue: String?, val status: Int)
