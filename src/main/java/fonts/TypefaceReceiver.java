package fonts;

import android.graphics.Typeface;

/** Is handed a font once it has loaded. */
public interface TypefaceReceiver {
    void onTypefaceLoaded(Typeface typeface);
}
