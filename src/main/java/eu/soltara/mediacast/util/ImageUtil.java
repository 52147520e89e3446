/*
 * Color and image helpers: one builds a horizontal strip from several album-art URIs and returns
 * it as PNG bytes, and another finds the main colors of a bitmap. For colors, getDominantColors
 * shrinks the bitmap to at most 50 px per side. getPoints then keeps the non-gray pixels that fit
 * the requested ColorType, and kMeans groups them around randomly chosen seed colors, returning
 * them ordered by share. The light/dark tests and ImageView saturation filters are public helpers
 * used on their own.
 */
package eu.soltara.mediacast.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.net.Uri;
import android.widget.ImageView;

import eu.soltara.loader.core.assist.ImageSize;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This class provides utilities for image processing
 */
public class ImageUtil {

    private static final String TAG = ImageUtil.class.getSimpleName();
    
    /**
     * Longest side, in pixels, of the copy analyzed for colors, so at most 50 × 50 = 2500 pixels
     * are scanned.
     */
    public final static int SIDE_SIZE = 50;
    
    /**
     * Largest channel difference, exclusive, for a pixel to still count as gray in isGray.
     */
    public static final int GREY_SCALE_TOLERANCE = 40;

	private static final int DEFAULT_PALETTE_COLORS = 5;

    public static final double DEFAULT_MIN_DIFF = 0.5;
    
    /**
     * Result of getDominantColor when the palette is empty; as an ARGB int, 0 is fully transparent
     * black.
     */
    public static final int DEFAULT_NONE_COLOR = 0;
    
    
    /**
     * Strip layout sizes; getStreamFromImagesArt overwrites the first three when given an
     * ImageSize, and the new values persist into later calls.
     */
    private static int BITMAP_HEIGHT = 200;
    private static int BITMAP_WIDTH = 200;
    private static int CANVAS_WIDTH = 510;
    private static int SHADOW_WIDHT = 7;
	
    
    /**
     * Draws each art side by side in equal slots of CANVAS_WIDTH / arts.size() and returns the
     * canvas as a PNG byte stream. It removes the first entry from the caller's list. A failure
     * while reading or decoding stops the drawing, and what was drawn so far is still returned.
     */
    public static InputStream getStreamFromImagesArt(Context context, List<String> arts, Object extra) {
    	
    	// The extra must be an ImageSize or null; any other type fails this cast.
    	ImageSize sizeExtra = (ImageSize)extra;
    	
    	// Width comes from the extra, and each art is drawn square at the extra's height.
    	if(sizeExtra!=null){
    		CANVAS_WIDTH = sizeExtra.getWidth();
    		BITMAP_HEIGHT = sizeExtra.getHeight();
		    BITMAP_WIDTH = BITMAP_HEIGHT;
    	}
    	
    	
    	   BitmapFactory.Options options = new BitmapFactory.Options();
           options.inPreferredConfig = Bitmap.Config.ARGB_8888;
             
           
           // Example: a 510 px canvas with 3 arts gives slots 170 px wide.
           int singleArtWidth = CANVAS_WIDTH / arts.size();
           
           Rect src = new Rect();
           src.top = 0;
           src.left = 0;
           // The source rect spans the full scaled bitmap width, so the scaled art is squeezed or
           // stretched into the slot width, e.g. 200 px into 170 px.
           src.right = src.left + BITMAP_WIDTH;
           
           Rect dst = new Rect();
           dst.top = 0;
           dst.bottom = dst.top + BITMAP_HEIGHT;
           
           
           Canvas canvas = new Canvas();
           Bitmap empty_bmp = Bitmap.createBitmap(CANVAS_WIDTH, BITMAP_HEIGHT, Bitmap.Config.ARGB_8888);
           canvas.setBitmap(empty_bmp);
           
          
           InputStream is = null;
           try {
        	   is = context.getContentResolver().openInputStream(Uri.parse(arts.get(0)));
			          
               Bitmap bmp  = BitmapFactory.decodeStream(is, null, options);
               Bitmap bb = Bitmap.createScaledBitmap(bmp, BITMAP_WIDTH , BITMAP_HEIGHT, true);
               
               src.bottom = src.top + +bb.getHeight();
               
               dst.left = 0;
               dst.right = dst.left + singleArtWidth;
               
               canvas.drawBitmap(bb, src, dst, null);
               bmp.recycle();
               bb.recycle();
               
               // The first art is taken off the list so the loop below draws only the remaining
               // ones.
               arts.remove(0);
               
               // The first art occupies 0..singleArtWidth, so the loop starts at the second slot.
               dst.left = singleArtWidth;
               
               int i =0;
               for (String albumArt : arts) {
            	   // The stream from the previous art is closed before a new one is opened; the
            	   // last one is closed in the finally block.
            	   if (is != null) {
            		   is.close();
            	   }
            	   is =  context.getContentResolver().openInputStream(Uri.parse(albumArt));
                   bmp  = BitmapFactory.decodeStream(is, null, options);
                   bb = Bitmap.createScaledBitmap(bmp, BITMAP_WIDTH , BITMAP_HEIGHT, true);
                   
                   bmp.recycle();
                   
                   src.left = 0;
                   src.right = BITMAP_WIDTH;
                   src.bottom = src.top + bb.getHeight();
                   
                   
                   // Each following art takes the next slot to the right
                   if (i > 0) {
                       dst.left += singleArtWidth;
                   }
                   dst.right = dst.left + singleArtWidth;
                   
                   canvas.drawBitmap(bb, src, dst, null);
                   
                   
                   Paint paintShadow= new Paint();
                   // Horizontal gradient from opaque black at the slot's left edge to transparent
                   // 7 px to the right, drawn over each art after the first as a divider shadow.
                   Shader shader = new LinearGradient(
                		   dst.left, 0, dst.left + SHADOW_WIDHT, 0, 
                		   0xFF000000, 
                		   0x00000000, 
                		   Shader.TileMode.CLAMP);
                   paintShadow.setShader(shader);
                   
                   canvas.drawRect(new RectF(dst.left, dst.top, dst.left + SHADOW_WIDHT, dst.bottom), paintShadow);
                   bb.recycle();
                   
                   i++;
               }
               
                
           }
           catch (Exception e) {
               
           }finally{
        	   
        	   try {
        		   if(is!=null){
        			   is.close();
        		   }
           
			} catch (Exception e) {
			}
           }
           
           ByteArrayOutputStream bos = new ByteArrayOutputStream();
           // The bytes are copied out before recycling, so the returned stream does not depend on
           // the bitmap.
           empty_bmp.compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/, bos);
           byte[] bitmapdata = bos.toByteArray();   
           
           
           empty_bmp.recycle();
           
           
           return new ByteArrayInputStream(bitmapdata);
	}
    
    /**
     * Returns the color with the largest share, as ordered by kMeans.
     */
    public static int getDominantColor(Bitmap bitmap, ColorType type) {
    	
    	DominantColor[] dominantColors = getDominantColors(bitmap, type);
    	
    	int dominantColor = dominantColors.length > 0 ? dominantColors[0].color : DEFAULT_NONE_COLOR;
    	
		return dominantColor;
	}
    
	
	/**
	 * Picks k distinct seed colors at random, assigns every pixel to its nearest seed, and then
	 * replaces each seed with the most frequent color in its cluster. Each share is the cluster
	 * size divided by the pixel count. The palette is sorted in descending share, so index 0 is
	 * the largest.
	 */
	private static DominantColor[] kMeans(Integer[] pixels, int k, double minDiff) {
		

        int[] midValues = getRandomMiddles(pixels, k);
       
        DominantColor[] pallete = new DominantColor[midValues.length];
 
        ArrayList[] clusters = new ArrayList[midValues.length];
        
        for (int i = 0; i < midValues.length; i++) {
            clusters[i] = new ArrayList<Integer>();
        }
        for (int point : pixels) {
        	
            int minId = getIndexSimilar(point, midValues);
            clusters[minId].add(point);
        }
        
        for (int i = 0; i < midValues.length; i++) {
            int newMiddle = calculateDominant(clusters[i]);
            midValues[i] = newMiddle;
        }
        
        for (int i = 0; i < midValues.length; i++) {
		pallete[i] = new DominantColor(midValues[i], (float)clusters[i].size() / (float)pixels.length );
        }
        
        Arrays.sort(pallete, new Comparator<DominantColor>() {
            @Override
            public int compare(DominantColor lhs, DominantColor rhs) {
            	if(lhs.percentage < rhs.percentage){
            		return 1;
            	}else if (lhs.percentage > rhs.percentage) {
            		return -1;
				}
                return 0;
            }
        });
        
        return pallete;
    }
	
	/**
	 * Returns the index of the nearest color by calculateDistance; on equal distances the lower
	 * index wins because the comparison is strict.
	 */
	private static int getIndexSimilar(Integer point, int[] points) {
		double min = Double.MAX_VALUE;
        int minId = 0;
        for (int i = 0; i < points.length; i++) {
            double dist = calculateDistance(point, points[i]);
            if (dist < min) {
                min = dist;
                minId = i;
            }
        }
		return minId;
	}

	/**
	 * True when at least one channel is above 140 and at least one is below 180. Example:
	 * (150,150,150) passes, while (200,200,200) fails the second test.
	 */
	public static boolean isLightColor(int[] rgbArr){
		
		
		return minLightColor(rgbArr, DEFAULT_LIGHT_OFFSET) &&  maxLightColor(rgbArr, DEFAULT_LIGHT_MAXOFFSET);
	}
	
	public static final int DEFAULT_LIGHT_OFFSET = 140;
	
	public static boolean minLightColor(int[] rgbArr,int offset){
		
		return rgbArr[0] >offset || rgbArr[1] >offset || rgbArr[2] >offset;
	}
	
	public static final int DEFAULT_LIGHT_MAXOFFSET = 180;
	
	public static boolean maxLightColor(int[] rgbArr,int offset){
		
		return rgbArr[0] < offset || rgbArr[1] < offset || rgbArr[2] < offset;
	}
	
	
	
	/**
	 * True when at least one channel is above 40 and at least one is below 70. Example: (60,30,90)
	 * passes, while (20,30,35) fails the first test.
	 */
	public static boolean isDarkColor(int[] rgbArr){
		
		return minDarkColor(rgbArr,DEFAULT_DARK_OFFSET) &&  maxDarkColor(rgbArr,DEFAULT_DARK_MAXOFFSET);
	}
	
	/**
	 *  Offset value for Dark theme Min Threshold
	 */
	public static final int DEFAULT_DARK_OFFSET = 40;
	
	/**
	 *  Offset value for Dark theme Max Threshold
	 */
	public static final int DEFAULT_DARK_MAXOFFSET = 70;
	
	
	public static boolean minDarkColor(int[] rgbArr,int offset){
		
		return rgbArr[0] > offset || rgbArr[1] > offset || rgbArr[2] > offset;
	}
	
	public static boolean maxDarkColor(int[] rgbArr,int offset){
		
		return rgbArr[0] < offset || rgbArr[1] < offset || rgbArr[2] < offset;
	}
	
	
	/**
	 * Returns the most frequent color in the list, or 0 for an empty list. Ties are decided by the
	 * HashMap's key order.
	 */
	private static int calculateDominant(List<Integer> list) {
		Map<Integer,Integer> occurencies = new HashMap<Integer,Integer>();
		
		Iterator<Integer> iterator = list.iterator();
		while(iterator.hasNext()){
			Integer i = iterator.next();
			
			if(occurencies.containsKey(i)){
				Integer val = occurencies.get(i);
				
					occurencies.put(i, val + 1);
			}else{
				occurencies.put(i, 1); 
			}
		}
		
		int maxColor = 0;
		int max = -1;
		iterator = occurencies.keySet().iterator();
		while(iterator.hasNext()){
			Integer color = iterator.next();
			Integer occurency = occurencies.get(color);
			
			if(occurency > max){
				max = occurency;
				maxColor= color;
			}
		}
		
		return maxColor;
	}
    
    /**
     * Scans the bitmap row by row and keeps each pixel that is not grayish and fits the type;
     * alpha is not examined.
     */
    private static Integer[] getPoints(Bitmap bitmap, ColorType type) {
        List<Integer> pixels = new ArrayList<Integer>();
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        for(int i=0; i < h; i++) {
            for(int j=0; j < w; j++) {
                int pixel = bitmap.getPixel(j, i);
                if(!isGray(getRGBArr(pixel)) && isTypeRange(pixel, type)) {
                    pixels.add(pixel);
                }
            }
        }
        
        Integer[] pixels_arr = new Integer[pixels.size()];
        pixels.toArray(pixels_arr);
        return pixels_arr;
    }
    
    
    
	/**
	 * ALL matches every pixel; DARK reaches the default branch after setting match, which leaves
	 * the result unchanged.
	 */
	private static boolean isTypeRange(int pixel, ColorType type) {
		boolean match = true;
		switch (type) {
		case LIGHT:
			match = ImageUtil.isLightColor(ImageUtil.getRGBArr(pixel));
			break;
		case DARK:
			match = ImageUtil.isDarkColor(ImageUtil.getRGBArr(pixel));
		default:
			break;
		}
		
		return match;
	}

	/**
	 * Shuffles the pixel indices and takes, in that order, the first k distinct colors. If fewer
	 * than k distinct colors exist, the remaining slots stay 0.
	 */
	private static int[] getRandomMiddles(Integer[] pixels, int k) {
	
		ArrayList idxs = new ArrayList();
	    for (int i = 0; i < pixels.length; i++) {
	        idxs.add(i);
	    }
	 
	    Collections.shuffle(idxs);
	    
	    
	    ArrayList midArray = new ArrayList();
	    
	    int[] middles = new int[k];
	    
	    int index = 0;
	    while (midArray.size() < k && index < idxs.size()) {
	    	
	    	int val = pixels[(int)idxs.get(index)];
	    	
	        if (!midArray.contains(val)) {
	            middles[midArray.size()] = val;
	            midArray.add(val);
	        }
	        
	        index++;
	    }
	    
		return middles;
	}
    
    /**
     * The array order is red, green, blue, alpha, the order the light, dark and gray checks index
     * into.
     */
    public static int[] getRGBArr(int pixel) {
        int alpha = Color.alpha(pixel);
        int red = Color.red(pixel);
        int green = Color.green(pixel);
        int blue = Color.blue(pixel);
        return new int[] {red, green, blue, alpha};
    }
    
    /**
     * Grayish when every pair of channels differs by less than 40. Example: (120,140,150) has
     * differences 20, 30 and 10, so it is gray.
     */
    public static boolean isGray(int[] rgbArr) {
        int rgDiff = rgbArr[0] - rgbArr[1];
        int rbDiff = rgbArr[0] - rgbArr[2];
        int gbDiff = rgbArr[1] - rgbArr[2];
        
        int tolerance = GREY_SCALE_TOLERANCE;
		return Math.abs(rbDiff) < tolerance && Math.abs(rgDiff) < tolerance && Math.abs(gbDiff) < tolerance;
    }
    
    /**
     * Weighted Euclidean distance with green weighted 1.2 and red and blue 0.9. Example: pure
     * green to black is sqrt(1.2 × 255²) ≈ 279.3, and pure red to black is ≈ 241.9.
     */
    private static double calculateDistance(int c1, int c2) {
        double ret = Math.sqrt(0.90*Math.pow(Color.red(c1) - Color.red(c2), 2) //R
        		+ 1.20*Math.pow(Color.green(c1) - Color.green(c2), 2) //G
        		+ 0.90*Math.pow(Color.blue(c1) - Color.blue(c2), 2) //B
        		);
        
        return ret;
    }    
    
    /**
     * Scales the longer side down to side and keeps the aspect ratio, e.g. 100×50 becomes 50×25.
     * Smaller bitmaps are copied, so the caller can recycle the result without recycling the
     * input.
     */
    public static Bitmap resizeToFitInSquare(Bitmap b, int side) {
        if (b.getWidth() > side || b.getHeight() > side) {
            if (b.getWidth() > b.getHeight()) {
                b = Bitmap.createScaledBitmap(b, side, (int)(side * ((float)b.getHeight()/(float)b.getWidth())), false);
            }
            else {
                b = Bitmap.createScaledBitmap(b, (int)(side * ((float)b.getWidth()/(float)b.getHeight())), side, false);
            }
        }
        else {
            
        	b= b.copy(Bitmap.Config.ARGB_8888 , false);
        }
        
        return b;
    }
    
    
    public static enum ColorType{
		LIGHT,DARK,ALL
		
	}
    
  
    /**
     * Uses the default palette of 5 colors.
     */
    public static DominantColor[] getDominantColors(Bitmap bitmap, ColorType type) {
    	return getDominantColors(bitmap, DEFAULT_PALETTE_COLORS, type);
    }
    
    public static DominantColor[] getDominantColors(Bitmap bitmap, int palleteSize,
    		ColorType type) {
		return getDominantColors(bitmap, palleteSize, DEFAULT_MIN_DIFF,
				type);
    }
    
    /**
     * The downscaled copy is recycled once its pixels have been collected into the array.
     */
    public static DominantColor[] getDominantColors(Bitmap bitmap, int paletteSize,double minDiff,
    		ColorType type) {
               
        Bitmap b = resizeToFitInSquare(bitmap, SIDE_SIZE);
        Integer[] points = getPoints(b, type);
        b.recycle();
        
        DominantColor[] clusters = kMeans(points, paletteSize, minDiff);
        
        return clusters;
    }
    
    public static void setGrayScale(ImageView v){
    	// Create a ColorMatrix object
		ColorMatrix matrix = new ColorMatrix();
		 
		// Set the color saturation to 0 to decolorize the image.
		matrix.setSaturation(0);
		
		// Create a ColorMatrixFilter that contains the ColorMatrix.
		ColorMatrixColorFilter cf = new ColorMatrixColorFilter(matrix);
		 
		// Assign the ColorMatrixColorFilter to the ImageView.
		v.setColorFilter(cf); 
    }
    
    
    /**
     * Saturation 1 gives an identity matrix, so the view shows its original colors while still
     * holding a filter.
     */
    public static void setNormal(ImageView v){
    	// Create a ColorMatrix object
		ColorMatrix matrix = new ColorMatrix();
		 
		// Set the color saturation to 1 to keep the original colors.
		matrix.setSaturation(1);
		
		// Create a ColorMatrixFilter that contains the ColorMatrix.
		ColorMatrixColorFilter cf = new ColorMatrixColorFilter(matrix);
		 
		// Assign the ColorMatrixColorFilter to the ImageView.
		v.setColorFilter(cf); 
    }
    
    /**
     * Keeps the palette order, largest share first, and drops the shares.
     */
    public static int[] getDominantColorsAsInt(Bitmap bitmap,
    		ColorType type) {
		DominantColor[] dominantColors = getDominantColors(bitmap, type);

		int[] converted = new int[dominantColors.length];
		
		int i = 0;
		for (DominantColor dominantColor : dominantColors) {
			converted[i] = dominantColor.color;
			i++;
		}
		
		return converted;
    }
    
    public static int[] getDominantColorsAsInt(Bitmap bitmap, int palleteSize,
    		ColorType type) {
		DominantColor[] dominantColors = getDominantColors(bitmap,
				palleteSize,type);

		int[] converted = new int[dominantColors.length];
		
		int i = 0;
		for (DominantColor dominantColor : dominantColors) {
			converted[i] = dominantColor.color;
			i++;
		}
		
		return converted;
    }
}
