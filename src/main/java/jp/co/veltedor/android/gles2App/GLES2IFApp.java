/*
 * Holds fixed app settings: OpenGL version 3.0 and two file-extension filters.
 */
package jp.co.veltedor.android.gles2App;

public class GLES2IFApp {
	public static double getAppOpenGLVersion(){
		return 3.0;
	}
	
	public static final String[] FILE_FILTER = new String[]{".ch2", ".CH2"};
}
