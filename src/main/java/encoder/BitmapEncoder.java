package encoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Encodes through Bitmap.compress. The image is scaled down, keeping its aspect ratio, until one
 * side reaches width or height, then turned. keepExif copies a JPEG's EXIF segment to a JPEG output.
 */
public final class BitmapEncoder implements ImageEncoder {
    public final Bitmap.CompressFormat format;

    public BitmapEncoder(Bitmap.CompressFormat format) {
        this.format = format;
    }

    @Override
    public final void encode(Context context, byte[] bytes, OutputStream output, int width, int height, int quality,
                             int rotate, boolean keepExif, int inSampleSize) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = inSampleSize;
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        if (bitmap == null) {
            throw new IOException("The image cannot be decoded");
        }
        float scale = Math.max(1f, Math.min((float) bitmap.getWidth() / width, (float) bitmap.getHeight() / height));
        Matrix matrix = new Matrix();
        matrix.postScale(1f / scale, 1f / scale);
        matrix.postRotate(rotate);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        ByteArrayOutputStream encoded = new ByteArrayOutputStream();
        if (!bitmap.compress(format, quality, encoded)) {
            throw new IOException("The image cannot be encoded as " + format);
        }
        byte[] out = encoded.toByteArray();
        int exifLength = keepExif && format == Bitmap.CompressFormat.JPEG ? exifSegmentLength(bytes) : 0;
        // The source's APP1 (EXIF) segment goes right after the output's start-of-image marker.
        output.write(out, 0, 2);
        output.write(bytes, 2, exifLength);
        output.write(out, 2, out.length - 2);
    }

    // The length of a JPEG's APP1 segment when it directly follows the start-of-image marker.
    private static int exifSegmentLength(byte[] jpeg) {
        boolean app1 = jpeg.length > 6 && (jpeg[0] & 0xff) == 0xff && (jpeg[1] & 0xff) == 0xd8
                && (jpeg[2] & 0xff) == 0xff && (jpeg[3] & 0xff) == 0xe1;
        return app1 ? 2 + ((jpeg[4] & 0xff) << 8 | (jpeg[5] & 0xff)) : 0;
    }
}
