package com.app.model

/** What the login call answers with. */
class LoginInfo(val token: String?)
