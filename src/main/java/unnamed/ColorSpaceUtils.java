/*
 * Colour helpers on the sRGB and CIE XYZ and L* scales. Channels become linear values in 0..100
 * and are weighted into XYZ through RGB_TO_XYZ. Lightness converts to and from relative luminance
 * Y with a linear segment near black and a cube-root curve above it.
 */
package unnamed;

import android.graphics.Color;

public final class ColorSpaceUtils {
   public static final float[][] M_CAT02 = new float[][]{{0.401288F, 0.650173F, -0.051461F}, {-0.250268F, 1.204414F, 0.045854F}, {-0.002079F, 0.048952F, 0.953127F}};
   public static final float[][] M_CAT02_INV = new float[][]{{1.8620678F, -1.0112547F, 0.14918678F}, {0.38752654F, 0.62144744F, -0.00897398F}, {-0.0158415F, -0.03412294F, 1.0499644F}};
   /**
    * Reference white in XYZ on the 0..100 scale, so Y is 100 for white.
    */
   public static final float[] WHITE_POINT_D65 = new float[]{95.047F, 100.0F, 108.883F};
   /**
    * Rows give X, Y and Z; the Y row sums to 1, so white gives Y = 100.
    */
   public static final float[][] RGB_TO_XYZ = new float[][]{{0.41233894F, 0.35762063F, 0.18051042F}, {0.2126F, 0.7152F, 0.0722F}, {0.01932141F, 0.11916382F, 0.9503448F}};

   /**
    * Applies the sRGB decoding curve and scales to 0..100; for example 255 gives 100, 0 gives 0
    * and 128 gives about 21.59.
    */
   public static float channelToLinear(int channelValue) {
      float normalizedChannel = (float)channelValue / 255.0F;
      return 100.0F * (normalizedChannel <= 0.04045F ? normalizedChannel / 12.92F : (float)Math.pow((normalizedChannel + 0.055F) / 1.055F, 2.4F));
   }

   /**
    * Not clamped: an amount of 0 gives start, 1 gives end, and values outside 0..1 extrapolate.
    */
   public static float lerp(float start, float end, float amount) {
		return start + (end - start) * amount;
	}

   /**
    * Alpha is ignored; only red, green and blue feed the result.
    */
   public static float[] argbToXyz(int rgbInt) {
      float redChannelPercentage = channelToLinear(Color.red(rgbInt));
      float greenChannelPercentage = channelToLinear(Color.green(rgbInt));
      float blueChannelPercentage = channelToLinear(Color.blue(rgbInt));
      float x = RGB_TO_XYZ[0][0] * redChannelPercentage + RGB_TO_XYZ[0][1] * greenChannelPercentage + RGB_TO_XYZ[0][2] * blueChannelPercentage;
      float y = RGB_TO_XYZ[1][0] * redChannelPercentage + RGB_TO_XYZ[1][1] * greenChannelPercentage + RGB_TO_XYZ[1][2] * blueChannelPercentage;
      float z = RGB_TO_XYZ[2][0] * redChannelPercentage + RGB_TO_XYZ[2][1] * greenChannelPercentage + RGB_TO_XYZ[2][2] * blueChannelPercentage;
      return new float[]{x, y, z};
   }

   /**
    * Same as the middle component of argbToXyz, without computing X and Z.
    */
   public static float argbToY(int rgbInt) {
      float redChannelPercentage = channelToLinear(Color.red(rgbInt));
      float greenChannelPercentage = channelToLinear(Color.green(rgbInt));
      float blueChannelPercentage = channelToLinear(Color.blue(rgbInt));
      return RGB_TO_XYZ[1][0] * redChannelPercentage + RGB_TO_XYZ[1][1] * greenChannelPercentage + RGB_TO_XYZ[1][2] * blueChannelPercentage;
   }

   /**
    * Uses only lightness, so the output is a neutral gray, clamped to black below 1 and white
    * above 99.
    */
   public static int labToArgb(float lightness) {
      if (lightness < 1.0F) {
         return Color.BLACK;
      } else if (lightness > 99.0F) {
         return Color.WHITE;
      } else {
         // For lightness 50, fy = 66/116 ≈ 0.569 and its cube ≈ 0.184.
         float fy = (lightness + 16.0F) / 116.0F;
         // The cube is compared with the threshold between the linear and cube-root segments.
         boolean cubeExceedEpsilon = fy * fy * fy > 0.008856452F;
         float xr = cubeExceedEpsilon ? fy * fy * fy : (116.0F * fy - 16.0F) / 903.2963F;
         // Below the threshold, both branches reduce to lightness / 903.2963, so all three ratios
         // match apart from rounding near 8.
         float yr = lightness > 8.0F ? fy * fy * fy : lightness / 903.2963F;
         float zr = cubeExceedEpsilon ? fy * fy * fy : (116.0F * fy - 16.0F) / 903.2963F;
         float[] whitePoint = WHITE_POINT_D65;
         float x = xr * whitePoint[0];
         float y = yr * whitePoint[1];
         float z = zr * whitePoint[2];
         // With lightness 50, about (17.5, 18.4, 20.0) is passed on as XYZ on the 0..100 scale.
         return androidx.core.graphics.ColorUtils.XYZToColor(x, y, z);
      }
   }

   /**
    * Inverse of yToLstar; for example 50 gives about 18.42, and 100 gives 100.
    */
   public static float lstarToY(float lstar) {
      return (lstar > 8.0F ? (float)Math.pow(((double)lstar + 16.0D) / 116.0D, 3.0D) : lstar / 903.2963F) * 100.0F;
   }

   /**
    * White gives Y = 100 and so L* = 100; black gives 0.
    */
   public static float argbToLstar(int rgbInt) {
      float y = argbToY(rgbInt);
      return yToLstar(y);
   }

   public static float yToLstar(float y) {
      y = y / 100.0F;
      // For example, Y = 18.42 gives about 50, and Y = 0.5 lies on the linear part, giving about
      // 4.52.
      return y <= 0.008856452F ? y * 903.2963F : 116.0F * (float)Math.cbrt((double)y) - 16.0F;
   }
}
