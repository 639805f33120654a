/*
 * A GLSurfaceView.Renderer, plus the static calls the activity and view use. All engine state
 * lives in static fields shared by every instance. onSurfaceCreated resets the settings, starts an
 * empty document and reports surface-created, progress, then setup-finished. Open, New, Save and
 * Reload update the current path, source bytes and counts and report opened or saved. Open parses
 * the COLLADA XML with DOM and counts its elements. onDrawFrame is empty. Several setters take a
 * Handler and a Runnable, posting the runnable after they change state.
 */
package jp.co.veltedor.android.gles2;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The app's interface to its native OpenGL ES engine. The native engine (renderer and model
 * loader) is not part of this project: what it did is a plain stand-in here that keeps the
 * engine's state in static fields, reads a model summary from the COLLADA XML and draws nothing.
 * Every report to the callback is posted to the main looper.
 */
public class GLES2IF implements GLSurfaceView.Renderer {

	/**
	 * Each method runs on the main thread, through report.
	 */
	public interface GameAppIFCallback {
		void gameAppIFSurfaceCreated();
		void gameAppIFSurfaceChanged(int width, int height);
		void gameAppIFProgressMessage(String message, float progress);
		void gameAppIFSetupGLFinished();
		void gameAppIFGameDocumentOpened(String filePath);
		void gameAppIFGameDocumentSaved(String filePath);
		void gameAppIFGameFinished(int status);
		void gameAppIFChangedSelectNode();
		void gameAppIFShowAd();
	}

	// Saved when a new document (no model) is saved
	private static final String EMPTY_COLLADA =
			"<COLLADA xmlns=\"http://www.collada.org/2005/11/COLLADASchema\" version=\"1.4.1\"/>";
	/**
	 * Index order of sInfo; index 6 (Animations) decides CanGLModelAnimation.
	 */
	private static final String[] INFO_NAMES =
			{ "Geometries", "Triangles", "Polygons", "Materials", "Nodes", "Joints", "Animations" };

	/**
	 * The application context, so no activity is held by this static field.
	 */
	private static Context sContext;
	/**
	 * Static, so each new GLES2IF replaces the previous receiver of reports.
	 */
	private static GameAppIFCallback sCallback;

	/**
	 * Only the document path is read here, by DeleteThumbnailDB.
	 */
	private static String sTempPath, sResourcePath, sDocumentPath, sShaderPath;
	private static float sDensity = 1.0f;

	// Engine state
	private static boolean sSetuped;
	private static int sQuality = 2;
	/**
	 * Bit field; 1 means only bit 0 is set.
	 */
	private static int sRenderFlg = 1;
	/**
	 * Five light values addressed by id 0 to 4.
	 */
	private static final float[] sLight = { 0.5f, 0.5f, 0.5f, 0.5f, 0.5f };
	private static boolean sDrawLight, sWireFrame, sAnimation, sJoint, sEdit, sModified, sAutoRotate;
	/**
	 * sViewType cycles from 0 to 3; sTrain only counts up.
	 */
	private static int sViewType, sTrain, sWidth, sHeight;
	private static float sBottomMargin;

	// The model: its COLLADA source and summary (counts in INFO_NAMES order)
	private static String sFilePath = "";
	/**
	 * Null for a new document, and AppSave then writes the minimal COLLADA root.
	 */
	private static byte[] sSource;
	private static int[] sInfo = new int[INFO_NAMES.length];

	public GLES2IF(Context context, GameAppIFCallback callback) {
		sContext = context.getApplicationContext();
		sCallback = callback;
	}

	/**
	 * Checks the callback when posting; the runnable reads sCallback again when it runs. Each call
	 * makes a new main-looper Handler.
	 */
	private static void report(Runnable r) {
		if (sCallback != null) {
			new Handler(Looper.getMainLooper()).post(r);
		}
	}

	private static void progress(String message, float value) {
		report(() -> sCallback.gameAppIFProgressMessage(message, value));
	}

	/**
	 * Skips a null handler or null runnable.
	 */
	private static void post(Handler handler, Runnable runnable) {
		if (handler != null && runnable != null) {
			handler.post(runnable);
		}
	}

	//	Renderer
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// Runs on every surface creation, so a new GL context resets all settings and discards the
		// open model through AppNew.
		sQuality = 2;
		sRenderFlg = 1;
		java.util.Arrays.fill(sLight, 0.5f);
		sDrawLight = sWireFrame = sJoint = sEdit = sAutoRotate = false;
		sViewType = sTrain = 0;
		sBottomMargin = 0;
		AppNew();
		// Set before the reports are queued, so their handlers already see IsSetuped true.
		sSetuped = true;
		report(() -> sCallback.gameAppIFSurfaceCreated());
		progress("Setting up", 0.0f);
		progress("Setting up", 1.0f);
		report(() -> sCallback.gameAppIFSetupGLFinished());
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		SetViewSize(width, height);
		report(() -> sCallback.gameAppIFSurfaceChanged(width, height));
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		// The stand-in draws nothing
	}

	//	Folders
	public static void SetAppTempFolderPath(String path) { sTempPath = path; }
	public static void SetAppResourceFolderPath(String path) { sResourcePath = path; }
	public static void SetAppDocumentFolderPath(String path) { sDocumentPath = path; }
	public static void SetAppShaderFolderPath(String path) { sShaderPath = path; }

	public static void SetupViewDensity(Context context) {
		sDensity = context.getResources().getDisplayMetrics().density;
	}

	public static float GetDensity() { return sDensity; }

	/**
	 * Writes each entry under dirPath in the archive's order, making parent folders as needed. Any
	 * IOException returns false and leaves the files extracted so far in place.
	 */
	public static boolean ExtractZip(String zipPath, String dirPath) {
		try (ZipInputStream zis = new ZipInputStream(new FileInputStream(zipPath))) {
			ZipEntry entry;
			while ((entry = zis.getNextEntry()) != null) {
				File file = new File(dirPath, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
				} else {
					// Never null, since the file was built from dirPath and a name.
					file.getParentFile().mkdirs();
					try (OutputStream os = new FileOutputStream(file)) {
						// ZipInputStream reads return -1 at the end of the current entry, so copy
						// stops there.
						copy(zis, os);
					}
				}
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Depth first: children are deleted before their folder; a plain file has no listing and is
	 * just deleted.
	 */
	public static boolean DeleteDir(String path) {
		File dir = new File(path);
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				DeleteDir(f.getPath());
			}
		}
		// Counts as success if the delete worked or nothing existed there.
		return dir.delete() || !dir.exists();
	}

	public static void AppInitShaderCache() {
		// The stand-in compiles no shaders
	}

	public static boolean DeleteThumbnailDB() {
		if (sDocumentPath == null) {
			return false;
		}
		File db = new File(sDocumentPath, "thumbnail.db");
		return db.delete() || !db.exists();
	}

	public static boolean IsDebugBuild() {
		return sContext != null
				&& (sContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	public static boolean IsSetuped() { return sSetuped; }

	//	Render settings
	public static int GetDisplayQuality() { return sQuality; }
	public static void SetDisplayQuality(int quality) { sQuality = quality; }

	/**
	 * Example: with sRenderFlg 5 (binary 101), bits 0 and 2 are true and bit 1 is false.
	 */
	public static boolean GetRenderFlgBit(int bit) { return (sRenderFlg >> bit & 1) != 0; }

	/**
	 * Replaces every bit; example: {true, false, true} gives 5.
	 */
	public static void SetRenderFlgBits(boolean[] flags) {
		sRenderFlg = 0;
		for (int i = 0; i < flags.length; i++) {
			if (flags[i]) {
				sRenderFlg |= 1 << i;
			}
		}
	}

	/**
	 * An id outside 0 to 4 throws ArrayIndexOutOfBoundsException.
	 */
	public static float GetLightParam(int id) { return sLight[id]; }
	public static void SetLightParam(int id, float value) { sLight[id] = value; }
	public static boolean GetDrawLightFlg() { return sDrawLight; }
	public static void SetDrawLightFlg(boolean flg) { sDrawLight = flg; }

	public static boolean GetGLModelDrawWireFrame() { return sWireFrame; }
	public static void SetGLModelDrawWireFrame(boolean flg) { sWireFrame = flg; }

	// Toggles the animation
	public static void SetGLModelAnimationStart() { sAnimation = !sAnimation; }
	public static boolean GetGLModelAnimationStarted() { return sAnimation; }
	public static boolean GetGLModelDrawAnimationJoint() { return sJoint; }
	public static void SetGLModelDrawAnimationJoint(boolean flg) { sJoint = flg; }

	//	Edit mode
	public static boolean GetEditMode() { return sEdit; }

	// The engine switches once the posted view update has run (the update resets edit mode)
	public static void AppEdit(Handler handler, Runnable runnable) {
		// The target mode is taken before posting. The runnable runs first, and the mode is
		// assigned after it, overriding whatever the runnable set. The handler must not be null
		// here.
		final boolean edit = !sEdit;
		handler.post(() -> {
			runnable.run();
			sEdit = edit;
		});
	}

	public static void SetEditMode(boolean edit, Handler handler, Runnable runnable) {
		// Unlike AppEdit, the mode changes at once, before the runnable is posted.
		sEdit = edit;
		post(handler, runnable);
	}

	public static boolean IsModified() { return sModified; }

	//	View and controls
	public static int GetViewType() { return sViewType; }
	public static void SetDefaultViewType() { sViewType = 0; }
	/**
	 * Example: 3 wraps back to 0.
	 */
	public static void ChangeNextViewType() { sViewType = (sViewType + 1) % 4; }
	public static void SetAutoRotate(boolean flg) { sAutoRotate = flg; }

	public static void SetUserControl(int type, int param, Handler handler, Runnable runnable) {
		// Only type 10 changes state, adding 1 to the train index; every type still posts the
		// runnable.
		if (type == 10) {
			sTrain++;
		}
		post(handler, runnable);
	}

	public static int GetTrainIndex() { return sTrain; }

	public static void StartAllTrain(boolean force) {
		// The stand-in runs no trains, so all are stopped already
	}

	public static void GameControl(int type, float value, Handler handler, Runnable runnable) {
		// Only type 1 is stored, as the bottom margin.
		if (type == 1) {
			sBottomMargin = value;
		}
		post(handler, runnable);
	}

	public static void SetViewSize(int width, int height) {
		sWidth = width;
		sHeight = height;
	}

	public static void TouchEvent(int action, float x, float y) {
		// Only moves in edit mode mark the model modified, and every such move reports a selection
		// change.
		if (sEdit && action == MotionEvent.ACTION_MOVE) {
			sModified = true;
			report(() -> sCallback.gameAppIFChangedSelectNode());
		}
	}

	//	The model (document)
	public static boolean AppOpen(String path) {
		String name = new File(path).getName();
		try {
			// Reads and parses before assigning anything, so a failure keeps the previous model,
			// path and modified flag.
			byte[] src = readModel(path);
			int[] info = summary(src);
			sSource = src;
			sInfo = info;
		} catch (Exception e) {
			// On failure only a progress message is reported, with no opened report.
			progress("Could not read " + name, 0.0f);
			return false;
		}
		sFilePath = path;
		sModified = false;
		sAnimation = false;
		// Two progress reports, 0 then 1, followed by the opened report with the path.
		progress("Opening " + name, 0.0f);
		progress("Opening " + name, 1.0f);
		report(() -> sCallback.gameAppIFGameDocumentOpened(path));
		return true;
	}

	public static void AppNew() {
		sSource = null;
		sInfo = new int[INFO_NAMES.length];
		sFilePath = "";
		sModified = false;
		sAnimation = false;
		// Reports an opened document with an empty path, the same path that AppFilePath then
		// returns.
		report(() -> sCallback.gameAppIFGameDocumentOpened(""));
	}

	public static boolean AppSave(String path) {
		try (OutputStream os = new FileOutputStream(path)) {
			// The stored source is written as it is; for a .kmz model that is the extracted .dae
			// XML, not the archive.
			os.write(sSource != null ? sSource : EMPTY_COLLADA.getBytes("UTF-8"));
		} catch (IOException e) {
			return false;
		}
		sFilePath = path;
		sModified = false;
		report(() -> sCallback.gameAppIFGameDocumentSaved(path));
		return true;
	}

	// A new document (no file yet) starts anew
	public static boolean AppReload() {
		if (sFilePath.isEmpty()) {
			AppNew();
			return true;
		}
		boolean ok = AppOpen(sFilePath);
		// AppOpen clears the flag only on success; this clears it after a failed reopen as well.
		sModified = false;
		return ok;
	}

	public static String AppFilePath() { return sFilePath; }

	public static String GetGLModelInfo() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < INFO_NAMES.length; i++) {
			// Example: "Geometries: 2\nTriangles: 24\n…", with one line per name and no trailing
			// newline.
			sb.append(i > 0 ? "\n" : "").append(INFO_NAMES[i]).append(": ").append(sInfo[i]);
		}
		return sb.toString();
	}

	public static boolean CanGLModelAnimation() { return sInfo[6] > 0; }

	// The COLLADA XML of a file: for a .kmz, its first .dae entry
	private static byte[] readModel(String path) throws IOException {
		// The extension check ignores case; any other file is read whole as XML.
		if (!path.toLowerCase().endsWith(".kmz")) {
			try (InputStream is = new FileInputStream(path)) {
				return readAll(is);
			}
		}
		// Takes the first .dae entry in the archive's order; with none, the open fails.
		try (ZipFile zip = new ZipFile(path)) {
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				if (entry.getName().toLowerCase().endsWith(".dae")) {
					try (InputStream is = zip.getInputStream(entry)) {
						return readAll(is);
					}
				}
			}
		}
		throw new IOException("no .dae in " + path);
	}

	// Counts in INFO_NAMES order; throws when the XML is not a COLLADA document
	private static int[] summary(byte[] src) throws Exception {
		// Malformed XML throws here, and AppOpen turns that into a failed open.
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(src));
		if (!"COLLADA".equals(doc.getDocumentElement().getTagName())) {
			throw new IOException("not COLLADA");
		}
		NodeList nodes = doc.getElementsByTagName("node");
		int joints = 0;
		// Joints are node elements whose type attribute is JOINT.
		for (int i = 0; i < nodes.getLength(); i++) {
			if ("JOINT".equals(((Element) nodes.item(i)).getAttribute("type"))) {
				joints++;
			}
		}
		// Polygons adds the count attributes of polylist and polygons elements; geometry,
		// material, node and animation are plain element counts.
		return new int[] {
				doc.getElementsByTagName("geometry").getLength(),
				sumCount(doc, "triangles"),
				sumCount(doc, "polylist") + sumCount(doc, "polygons"),
				doc.getElementsByTagName("material").getLength(),
				nodes.getLength(),
				joints,
				doc.getElementsByTagName("animation").getLength() };
	}

	private static int sumCount(Document doc, String tag) {
		NodeList list = doc.getElementsByTagName(tag);
		int sum = 0;
		for (int i = 0; i < list.getLength(); i++) {
			// Example: two triangles elements with count 12 give 24. A missing or non-numeric
			// count throws NumberFormatException, which fails AppOpen.
			sum += Integer.parseInt(((Element) list.item(i)).getAttribute("count"));
		}
		return sum;
	}

	private static byte[] readAll(InputStream is) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		copy(is, bos);
		return bos.toByteArray();
	}

	/**
	 * Leaves both streams open; callers close them with try-with-resources.
	 */
	private static void copy(InputStream is, OutputStream os) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		while ((n = is.read(buf)) != -1) {
			os.write(buf, 0, n);
		}
	}
}
