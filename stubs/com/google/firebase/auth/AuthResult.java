package com.google.firebase.auth;

/**
 * Stand-in for Firebase Authentication, which is not rebuilt here.
 */
public class AuthResult {
}
