// Stand-in for the maker's LinkedIn sign-in SDK (not published): the result of a sign-in.
package com.allenex.android.linkedin.auth

data class AuthResult(val token: String?, val userId: String?, val email: String?)
