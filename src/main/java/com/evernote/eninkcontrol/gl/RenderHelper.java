/*
 * Static OpenGL ES 2.0 helpers for the renderers: GL error checks, compiling and linking shader
 * programs from strings or raw text resources, creating 2D textures from raw RGBA bytes, image
 * files or image resources, and plain geometry for quads and line crossings.
 * createProgram(Context, ...) reads both sources through readRawTextFile, then loadShader compiles
 * each and the program is linked; a compile or link failure yields 0, while checkGlError throws.
 * Texture loaders generate a name, bind it and upload into it, leaving it bound to GL_TEXTURE_2D.
 * The texture-coordinate helpers take four x,y pairs laid out as calculate4TriangleFanVertsForRect
 * writes them.
 */
package com.evernote.eninkcontrol.gl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.eninkcontrol.model.PURectF;
import com.evernote.eninkcontrol.model.PUSizeF;
import com.evernote.eninkcontrol.util.BitmapHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class RenderHelper
{
	public static final String TAG = "RenderHelper";
	
	/**
	 * Throws on the first pending GL error, tagged with op, so callers pass a label naming the
	 * call just made.
	 */
	public static void checkGlError(String op)
	{
		int error;
		while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR)
		{
			Logger.v(op + ": ======================== glError " + error);
		    throw new RuntimeException(op + ": glError " + error);
		}
	}
	
	public static int loadShader(int shaderType, String source)
	{
		int shader = GLES20.glCreateShader(shaderType);
		if (shader != 0)
		{
			GLES20.glShaderSource(shader, source);
			GLES20.glCompileShader(shader);
			checkGlError("After compile");
			int[] compiled = new int[1];
			GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
			// A failed compile is logged with the driver's info log and the shader deleted, so
			// callers only see 0.
			if (compiled[0] == 0)
			{
				Logger.v("======== Could not compile shader " + shaderType + ":");
				Logger.v(GLES20.glGetShaderInfoLog(shader));
				GLES20.glDeleteShader(shader);
				shader = 0;
			}
		}
		return shader;
	}
	
	/**
	 * Reads both sources as text and delegates; readRawTextFile returns null on an IO failure.
	 */
	public static int createProgram(Context context, int vertextShaderID, int fragmentShaderID)
	{
		String vshader, pshader;
		vshader = readRawTextFile(context, vertextShaderID);
		pshader = readRawTextFile(context, fragmentShaderID);
		return createProgram(vshader, pshader);
	}
	
	public static int createProgram(String vshader, String pshader)
	{
		int pixelShader;
		int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vshader);
		// Returns 0 as soon as either shader fails to compile, before any program object is made.
		if (vertexShader == 0)
			return 0;
		pixelShader = loadShader(GLES20.GL_FRAGMENT_SHADER, pshader);
		if (pixelShader == 0)
			return 0;

		int program = GLES20.glCreateProgram();
		if (program != 0)
		{
			GLES20.glAttachShader(program, vertexShader);
			checkGlError("glAttachShader");
			GLES20.glAttachShader(program, pixelShader);
			checkGlError("glAttachShader");
			GLES20.glLinkProgram(program);
			int[] linkStatus = new int[1];
			GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
			// A link failure is logged and the program deleted, so the caller gets 0 instead of an
			// unusable program.
			if (linkStatus[0] != GLES20.GL_TRUE)
			{
				Logger.v("======== Could not link program: ");
				Logger.v(GLES20.glGetProgramInfoLog(program));
				GLES20.glDeleteProgram(program);
				program = 0;
			}
		}
		return program;
	}
	
	static public int loadPenTextureFromRawResource(Context context, int resourceId, int pixelSize)
	{
		int result;
		int[] tmp_tex = new int[1];
		//generate one texture pointer
		GLES20.glGenTextures(1, tmp_tex, 0);
		result = tmp_tex[0];
		
		// The new texture is bound before upload so glTexImage2D below fills it.
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, result);

        // Exact byte count of a square RGBA image: pixelSize 64 gives 64*64*4 = 16384. Bytes the
        // stream does not supply stay zero, and a longer stream makes put throw
        // BufferOverflowException.
        ByteBuffer bb  = ByteBuffer.allocate(pixelSize*pixelSize*4); //4 (4:bytes per pixel)
        bb.order(ByteOrder.BIG_ENDIAN); // by default it is big endian

        InputStream is = context.getResources().openRawResource(resourceId);
        try {
            byte[] temp = new byte[4096];
            while (true) 
            {
                // read may return 0 before the end, so only a negative count ends the loop.
                final int count = is.read(temp);
                if (count < 0)
                {
                	break;
                }
                else if (count > 0)
                {
                	bb.put(temp, 0, count);
                }
            }
        } 
        catch (IOException e) 
        {
            return 0;
        }
        // Rewinds so glTexImage2D reads from the first byte rather than from where copying
        // stopped.
        bb.position(0);

        // Rows are read as tightly packed bytes with no row padding.
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, pixelSize, pixelSize, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE , bb);
        checkGlError("glTexImage2D");
		
		return result;
	}
	
	public static int loadImageTextureFromFile(File imageFile, PUSizeF size, boolean repeatTexture, int texSize)
	{
		// Null arguments return 0 before any GL texture is created.
		if(imageFile == null || size == null)
			return 0;
		
		int result;
		int[] tmp_tex = new int[1];
		//generate one texture pointer
		GLES20.glGenTextures(1, tmp_tex, 0);
		result = tmp_tex[0];
        
		if(result != 0)
		{
	        Bitmap bitmap; 
	        bitmap = BitmapHelper.getBitmap(imageFile, texSize, 4, true);
	        if(bitmap == null)
	        {
	        	Logger.v("============= loadImageTextureFromFile(): failed to load image from file: " + imageFile.getAbsolutePath());
	        	return 0;
	        }

			// The decoded bitmap's pixel dimensions are reported back through size.
			size.x = bitmap.getWidth();
			size.y = bitmap.getHeight();
			
	        //bind to the texture in OpenGL
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, result);
	         
	        //Set filtering
	        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
	        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
	         
	        //Set wrapping mode
	        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, repeatTexture? GLES20.GL_REPEAT : GLES20.GL_CLAMP_TO_EDGE );
	        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, !repeatTexture? GLES20.GL_CLAMP_TO_EDGE : GLES20.GL_REPEAT );
	         
	        //Load the bitmap into the bound texture.
	        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);

	        // GLUtils.texImage2D has copied the pixels into GL, so the bitmap memory is released
	        // at once.
	        bitmap.recycle();
		}
         
        // Only a zero texture name from glGenTextures reaches this throw; a failed image decode
        // returns 0 earlier instead.
        if (result == 0)
 		{
 			throw new RuntimeException("Error loading texture: handle==0.");
 		}
        
        return result;
	}
	
	public static int loadImageTextureFromRawResource(Context context, int resourceId, PUSizeF size, boolean repeatTexture)
	{
		int result;
		int[] tmp_tex = new int[1];
		//generate one texture pointer
		GLES20.glGenTextures(1, tmp_tex, 0);
		result = tmp_tex[0];
        
		if(result != 0)
		{
	        BitmapFactory.Options opts = new BitmapFactory.Options();
	        // Turns off density scaling so the texture keeps the resource's stored pixel size;
	        // size is not null-checked here and must be supplied.
	        opts.inScaled = false;
	        Bitmap bitmap; 
	        bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId, opts);
	        if(bitmap == null)
	        {
	        	Logger.v("============= loadImageTextureFromRawResource(): failed to load image from arw resource: " + resourceId);
	        	return 0;
	        }

			size.x = bitmap.getWidth();
			size.y = bitmap.getHeight();
			
	        //bind to the texture in OpenGL
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, result);
	         
	        //Set filtering
	        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
	        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
	         
	        //Set wrapping mode
	        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, repeatTexture? GLES20.GL_REPEAT : GLES20.GL_CLAMP_TO_EDGE );
	        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, !repeatTexture? GLES20.GL_CLAMP_TO_EDGE : GLES20.GL_REPEAT );
	         
	        //Load the bitmap into the bound texture.
	        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);

	        bitmap.recycle();
		}
         
        if (result == 0)
 		{
 			throw new RuntimeException("Error loading texture.");
 		}
        
        return result;
	}
	
	
	public static String readRawTextFile(Context context, int rawResource)
    {
        InputStream inputStream = context.getResources().openRawResource(rawResource);
        // Decodes with the platform default charset.
        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
        BufferedReader    bufferedReader    = new BufferedReader(inputStreamReader);
        String line;
        StringBuilder text = new StringBuilder();
        try
        {
            // Each line is re-terminated with a newline, so non-empty text always ends with one;
            // an IO failure yields null.
            while (( line = bufferedReader.readLine()) != null)
            {
                    text.append(line);
                    text.append('\n');
            }
        }
        catch (IOException e)
        {
                return null;
        }
        return text.toString();
    }
	
	/**
	 * Maps each of the four vertices into 0..1 relative to container: u from x over width(), v
	 * from y over height(). Example: left 0, top 0, width() 200, height() 100 and vertex (50, 25)
	 * give (0.25, 0.25). container is not null-checked, and a zero width or height gives infinite
	 * or NaN values.
	 */
	public static void calculate4TriangleFanTexCoordsFor4Verts(float[] verts, PURectF container, float[] result)
	{
		if(verts == null || result == null)
			return;

		result[0] = (verts[0] - container.left)/container.width();
		result[1] = (verts[1] - container.top)/container.height();
		result[2] = (verts[2] - container.left)/container.width();
		result[3] = (verts[3] - container.top)/container.height();
		result[4] = (verts[4] - container.left)/container.width();
		result[5] = (verts[5] - container.top)/container.height();
		result[6] = (verts[6] - container.left)/container.width();
		result[7] = (verts[7] - container.top)/container.height();
		
	}
	
	/**
	 * Same mapping mirrored on both axes, turning the texture by 180 degrees: the vertex (50, 25)
	 * above gives (0.75, 0.75).
	 */
	public static void calculate4TriangleFanTexCoordsFor4VertsRotate180(float[] verts, PURectF container, float[] result)
	{
		if(verts == null || result == null)
			return;

		result[0] = 1 - (verts[0] - container.left)/container.width();
		result[1] = 1 - (verts[1] - container.top)/container.height();
		result[2] = 1 - (verts[2] - container.left)/container.width();
		result[3] = 1 - (verts[3] - container.top)/container.height();
		result[4] = 1 - (verts[4] - container.left)/container.width();
		result[5] = 1 - (verts[5] - container.top)/container.height();
		result[6] = 1 - (verts[6] - container.left)/container.width();
		result[7] = 1 - (verts[7] - container.top)/container.height();
		
	}
	
	/**
	 * Swaps axes: u comes from the vertex's distance below the larger of top and bottom over
	 * height(), v from x over width(), each taken from 1. With top 0, bottom 100, height() 100,
	 * width() 200, vertex (50, 25) gives u = 1 - 75/100 = 0.25 and v = 1 - 50/200 = 0.75.
	 */
	public static void calculate4TriangleFanTexCoordsFor4VertsRotateLeft90(float[] verts, PURectF container, float[] result)
	{
		if(verts == null || result == null)
			return;

		float maxY = Math.max(container.top, container.bottom);
		
		result[0] = 1 - (maxY - verts[1])/container.height();
		result[1] = 1 - (verts[0] - container.left)/container.width();
		result[2] = 1 - (maxY - verts[3])/container.height();
		result[3] = 1 - (verts[2] - container.left)/container.width();
		result[4] = 1 - (maxY - verts[5])/container.height();
		result[5] = 1 - (verts[4] - container.left)/container.width();
		result[6] = 1 - (maxY - verts[7])/container.height();
		result[7] = 1 - (verts[6] - container.left)/container.width();
		
	}

	/**
	 * Same axis swap as the left rotation without subtracting from 1, so vertex (50, 25) gives
	 * (0.75, 0.25).
	 */
	public static void calculate4TriangleFanTexCoordsFor4VertsRotateRight90(float[] verts, PURectF container, float[] result)
	{
		if(verts == null || result == null)
			return;

		float maxY = Math.max(container.top, container.bottom);
		
		result[0] = (maxY - verts[1])/container.height();
		result[1] = (verts[0] - container.left)/container.width();
		result[2] = (maxY - verts[3])/container.height();
		result[3] = (verts[2] - container.left)/container.width();
		result[4] = (maxY - verts[5])/container.height();
		result[5] = (verts[4] - container.left)/container.width();
		result[6] = (maxY - verts[7])/container.height();
		result[7] = (verts[6] - container.left)/container.width();
		
	}
	
	/**
	 * Writes corners in fan order: left-bottom, left-top, right-top, right-bottom, so consecutive
	 * pairs share an edge of the quad. rect is not null-checked.
	 */
	public static void calculate4TriangleFanVertsForRect(PURectF rect, float[] result)
	{
		if(result == null)
			return;

		result[0] = rect.left;
		result[1] = rect.bottom;
		result[2] = rect.left;
		result[3] = rect.top;
		result[4] = rect.right;
		result[5] = rect.top;
		result[6] = rect.right;
		result[7] = rect.bottom;
	}
	
	/**
	 * Intersects the infinite lines through both point pairs using the determinant delta of their
	 * direction vectors. Example: (0,0)-(2,2) and (0,2)-(2,0) give delta -8, ta 0, tb -4, so
	 * result is (1, 1).
	 */
	public static boolean getCrossPoint(double l1sx, double l1sy, double l1ex, double l1ey, double l2sx, double l2sy, double l2ex, double l2ey, double[] result, boolean useRangeLimitation)
	{
        double delta  = (l1sx-l1ex)*(l2sy-l2ey) - (l1sy-l1ey)*(l2sx-l2ex);
        // Near-parallel lines return false with result untouched; the 1e-4 bound is absolute, so
        // it depends on coordinate scale.
        if (delta<1e-4&&delta>-1e-4)
        {
            return false;
        }
        double ta     = l1sx*l1ey - l1sy*l1ex;
        double tb     = l2sx*l2ey - l2sy*l2ex;    
        result[0] = (ta*(l2sx-l2ex) - (l1sx-l1ex)*tb)/delta;    
        result[1] = (ta*(l2sy-l2ey) - (l1sy-l1ey)*tb)/delta;    
        // When limited, the point must lie in both segments' bounding boxes within 1e-8; on
        // rejection result still holds the computed crossing.
        if (useRangeLimitation)
        {
            double eps = 1e-8;
            if(        result[0] < Math.min(l1sx, l1ex)-eps || result[0] > Math.max(l1sx, l1ex)+eps  
                || result[1] < Math.min(l1sy, l1ey)-eps || result[1] > Math.max(l1sy, l1ey)+eps 
                || result[0] < Math.min(l2sx, l2ex)-eps || result[0] > Math.max(l2sx, l2ex)+eps  
                || result[1] < Math.min(l2sy, l2ey)-eps || result[1] > Math.max(l2sy, l2ey)+eps )
            return false;
        }
        return true;
	}
	
}
