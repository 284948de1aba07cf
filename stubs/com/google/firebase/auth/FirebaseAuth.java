// Stand-in for Firebase Authentication (not the real library): a local sign-in, one per FirebaseApp
// name. Signing in with a Google credential makes a user whose id is derived from the Google
// account (the "sub" claim of the ID token, or the whole token when it is not a JWT), so the same
// account always gets the same id. Without an ID token the sign-in task fails. signOut forgets the
// user.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {
    private static final Map<String, FirebaseAuth> INSTANCES = new HashMap<>();

    private String uid;

    public static FirebaseAuth getInstance() {
        return getInstance(FirebaseApp.DEFAULT_APP_NAME);
    }

    public static FirebaseAuth getInstance(FirebaseApp app) {
        return getInstance(app.getName());
    }

    private static synchronized FirebaseAuth getInstance(String appName) {
        FirebaseAuth auth = INSTANCES.get(appName);
        if (auth == null) {
            auth = new FirebaseAuth();
            INSTANCES.put(appName, auth);
        }
        return auth;
    }

    /** Id of the signed-in user, or null when nobody is signed in. */
    public synchronized String getUid() {
        return uid;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (credential.idToken == null || credential.idToken.isEmpty()) {
            return Tasks.forException(new IllegalArgumentException("No Google ID token in the credential"));
        }
        String account = accountOf(credential.idToken);
        synchronized (this) {
            uid = UUID.nameUUIDFromBytes(("google:" + account).getBytes(StandardCharsets.UTF_8))
                    .toString().replace("-", "");
        }
        return Tasks.forResult(new AuthResult() {
        });
    }

    public synchronized void signOut() {
        uid = null;
    }

    // The Google account id is the "sub" claim of the ID token's payload
    private static String accountOf(String idToken) {
        String[] parts = idToken.split("\\.");
        if (parts.length == 3) {
            try {
                String payload = new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8);
                String subject = new JSONObject(payload).optString("sub");
                if (!subject.isEmpty()) {
                    return subject;
                }
            } catch (IllegalArgumentException | JSONException e) {
                // Not a JWT: fall back to the whole token
            }
        }
        return idToken;
    }
}
