// Stand-in for androidx.activity.result.ActivityResultCallback (androidx.activity, not served on Maven Central).
package androidx.activity.result;

/** Receives the parsed result of a launch registered with AppCompatActivity.registerForActivityResult. */
public interface ActivityResultCallback<O> {
    void onActivityResult(O result);
}
