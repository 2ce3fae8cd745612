// Stand-in for the view-created listener of the unidentified view-inflation library the first commit
// names `i.d.a.a`: it is told about each view the wrapped LayoutInflater creates, with its attributes.
package i.d.a.a;

import android.util.AttributeSet;
import android.view.View;

public interface c {
    void a(View view, AttributeSet attrs);
}
