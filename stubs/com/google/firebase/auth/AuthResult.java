// Stand-in for Firebase Authentication (not the real library): the result a successful sign-in
// task completes with. Callers only look at whether the task succeeded.
package com.google.firebase.auth;

public interface AuthResult {
}
