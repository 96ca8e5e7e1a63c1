package com.data.bean

/** The update config parsed from ConfigData.configValue. */
class VersionInfo(
    val versionId: String?,
    val versionBody: String?,
    val downloadUrl: String?,
    val mustUpdate: Boolean?
)
