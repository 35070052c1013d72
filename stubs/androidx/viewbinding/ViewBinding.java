// Stand-in for AndroidX view binding's ViewBinding (not served here): the interface every
// generated binding class implements; getRoot() answers the binding's root view.
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
