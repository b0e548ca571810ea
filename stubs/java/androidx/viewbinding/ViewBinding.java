// Stand-in for androidx.databinding:viewbinding, which is served only outside the registries this
// build can reach. The committed binding classes implement it.
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
