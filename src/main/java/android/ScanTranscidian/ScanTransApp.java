/*
 * Owns the recognition and translation engines and the user's mode settings for the whole process.
 * onCreate first copies the dictionary files from the app's lib directory to a scantrans folder on
 * external storage. It then loads or seeds the stored modes, starts both engines against that
 * folder and reads the help and about texts. ExtractFromPoint and GetFocusWordRectPos drive the
 * recognizer, and TranslateWord and TranslateDetail drive the dictionary. Each of these returns
 * null or 0 once ExitEngine has cleared the engines.
 */
package android.ScanTranscidian;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.Rect;

import com.fendemex.tie;
import com.nornenor.wordtrans;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ScanTransApp extends Application {

	/**
	 * Size, in image pixels, of the box centred on the touch point for quality checks.
	 */
	private static final int EXTRACT_RECT_WIDTH = 96;
	private static final int EXTRACT_RECT_HEIGHT = 64;
	private final boolean SHOW_DEBUG_INFO = false;
	
	private boolean mIsLoadConfig = false;
	/**
	 * Defaults written to preferences on the first run.
	 */
	private int mShotMode = 1;
	private int mScanMode = 0;
	private int mTranslateMode = 0; 
    
	private final String SCANTRANS = "SCANTRANS";
	private final long HEAP_SIZE = 8 * 1024 * 1024;

	tie mOCREngine = null;
	wordtrans mTranslateEngine = null;
	
	String mHelpString = null;
	String mAboutString = null;
	
	public ScanTransApp() {}
	
	
	@Override
	public void onCreate() {
	    super.onCreate();
	    // The files must be in place before the engines open them below.
	    PrepareDictFiles();
	    loadConfigFile(""); 
	    // Set after loading, so any stored translate mode is replaced by 1 at every start.
	    mTranslateMode = 1;
	    
	    mOCREngine = new tie();
	    mTranslateEngine = new wordtrans();
	    
		StringBuilder dictpath = new StringBuilder();
		StringBuilder matchfile = new StringBuilder();

		dictpath.append(AppUtility.getSdcardPath());
		dictpath.append("/scantrans/");
		
		matchfile.append(dictpath);
		matchfile.append("wordlist.dat");
		// The recognizer takes the full path of wordlist.dat; the dictionary takes the folder path
		// as bytes.
		mOCREngine.EngineInit(true, matchfile.toString());
		byte[] pathbytes = AppUtility.GetByteArrayFromString(dictpath.toString());
		mTranslateEngine.IniDict(pathbytes);
		
		mHelpString = readRawTxt(R.raw.help);
		mAboutString = readRawTxt(R.raw.about);
	}

	
	// 读取 res/raw 下的 txt 文件
    String readRawTxt(int resId)
    {
          // Appends a newline after every line. A failed read ends the loop and returns whatever
          // text was read so far.
          InputStream inputStream = getResources().openRawResource(resId); 
          InputStreamReader inputReader = null; 
          try { 
              inputReader = new InputStreamReader(inputStream ,"Unicode"); 
          } catch (Exception e) { } 
          BufferedReader buffReader = new BufferedReader(inputReader); 
          String line = ""; 
          StringBuffer Result = new StringBuffer(""); 
          try { 
              while( (line = buffReader.readLine()) != null){
                  Result.append(line);
                  Result.append("\n");
              }
          } catch (Exception e) { } 
          try { inputStream.close(); } catch (Exception e) { } 
          return Result.toString(); 
    }
    
    // 返回help信息
    String GetHelpString()
    {
    	return mHelpString;
    }
    
    String GetAboutString()
    {
    	return mAboutString;
    }
    
    String TranslateDetail(String TransWord) {
    	if (mTranslateEngine == null) return null;
    	
    	try{
    		// The word goes to the engine as GBK bytes, and the engine's answer is decoded the
    		// same way.
    		byte[] wordbytes = TransWord.getBytes("GBK");
    		
    		byte[] transbytes = mTranslateEngine.SearchWordExplain(wordbytes);
    		if (transbytes == null) return null;
    		if (transbytes.length == 0) return null;
    		
    		String transstring = new String(transbytes,"GBK");
    		
    		// Keep only the text after the "@E:" marker
    		int splitpos = transstring.indexOf("@E:");
    		// For example, "abc@E:hello" becomes "hello"; text without the marker is returned
    		// whole.
    		if (splitpos >= 0 && splitpos < transstring.length())
    		{
    			transstring = transstring.substring(splitpos + 3);
    		}
    		
    		return transstring;
    	}
    	catch(Exception e)
    	{
    		// Any encoding or engine exception gives null, the same result as a missing entry.
    		return null;
    	}
    }
    
    String TranslateWord(String TransWord) {
    	if (mTranslateEngine == null) return null;
    	
    	try{
    		byte[] wordbytes = TransWord.getBytes("GBK");
    		
    		// Same flow as TranslateDetail, but asks the engine for the short translation.
    		byte[] transbytes = mTranslateEngine.TranslateWord(wordbytes);
    		if (transbytes == null) return null;
    		if (transbytes.length == 0) return null;
    		
    		String transstring = new String(transbytes,"GBK");
    		
    		// Keep only the text after the "@E:" marker
    		int splitpos = transstring.indexOf("@E:");
    		if (splitpos >= 0 && splitpos < transstring.length())
    		{
    			transstring = transstring.substring(splitpos + 3);
    		}
    		
    		return transstring;
    	}
    	catch(Exception e)
    	{
    		return null;
    	}

    }

    /**
     * Prepare Dict files: Scantrans and wordList
     */
	private void PrepareDictFiles() {
		// Each of the three files is moved from the app's lib directory, where it carries a .so
		// suffix, to the scantrans folder under its plain name.
		String sdcard = AppUtility.getSdcardPath();
		String filepath = sdcard + "/scantrans";
		
		String privatepath = AppUtility.GetPrivatePath(this);
		String libfile = privatepath + "/lib/libecdict.dat.so";
		String dstname = "ecdict.dat";
		AppUtility.MoveFile(libfile, filepath, dstname);
		
		libfile = privatepath + "/lib/libecdict.key.so";
		dstname = "ecdict.key";
		AppUtility.MoveFile(libfile, filepath, dstname);
		
		libfile = privatepath + "/lib/libwordlist.dat.so";
		dstname = "wordlist.dat";
		AppUtility.MoveFile(libfile, filepath, dstname);
	}
	
	@Override
	public void onTerminate() {
		super.onTerminate();
		// Settings are saved before the engines are released.
		saveConfig();
		
		ExitEngine();
	}
	
	/**
	 * After this, the null checks in the other engine methods make them return null or 0.
	 */
	public void ExitEngine() {
		mOCREngine.EngineDestroy();
		mTranslateEngine.EndDict();
		
		mOCREngine = null;
		mTranslateEngine = null;
	}
	
	public int GetTextImgQuality(byte[] imgBufYuv, int imageWidth, int imageHeight, Point pt) {
	    int qualityLevel;
	    Rect rect;
	    
	    if(mOCREngine == null) { return 0; }
	    
	    {
	        int gx = imageWidth;
	        int gy = imageHeight;
	        // Clips the box to the image; pt (20,300) in a 640x480 frame gives left 0, right 68,
	        // top 268, bottom 332, so the box shrinks at an edge instead of shifting.
	        int left = pt.x - EXTRACT_RECT_WIDTH / 2;
	        int right = pt.x + EXTRACT_RECT_WIDTH / 2;
	        int top = pt.y - EXTRACT_RECT_HEIGHT / 2;
	        int bottom = pt.y + EXTRACT_RECT_HEIGHT / 2;

            if (left < 0)
                left = 0;
            if (right > gx)
                right = gx;
            if (top < 0)
                top = 0;
            if (bottom > gy)
                bottom = gy;

            rect = new Rect(left, top, right, bottom);
            
            qualityLevel = mOCREngine.GetTextImgQuality(imgBufYuv, imageWidth, imageHeight, rect);
	    }
	    return qualityLevel;
	}

	public String ExtractFromPoint(byte[] imgBufYuv, int imageWidth, int imageHeight, Point pt) {
	    String str;
	    
	    if(mOCREngine == null) { return null; }
	    
	    {
            // pt must be in frame coordinates.
            str = mOCREngine.RecognizeFocusWord(imgBufYuv, imageWidth, imageHeight, pt);
            
            if (str != null)
            {
            	mOCREngine.IsRecoResFuzzyMatched();
            }
	    }
	    return str;
	}

	public Rect GetFocusWordRectPos() {
	    if(mOCREngine == null) { return null; }
	    // Box of the last recognized word; CallEngineThread reads it right after a non-empty
	    // ExtractFromPoint result.
	    return mOCREngine.GetFocusWordRectPos();
	}
	
	public int loadConfigFile(final String path) { 
        int res = 0; 
        SharedPreferences store = this.getSharedPreferences(SCANTRANS, Context.MODE_PRIVATE);
        // -1 marks the first run: the current defaults are written and "created" is set to 1.
        // Later runs read the stored modes, each defaulting to 0. The method returns 0 in every
        // case.
        final int created = store.getInt("created",-1);

        if (created == -1) {
                final SharedPreferences.Editor editor = store.edit();
                editor.putInt("scanmode", mScanMode);
                editor.putInt("shotmode", mShotMode);
                editor.putInt("translatemode", mTranslateMode);
                editor.putInt("created", 1);
                editor.commit();
        }
        else {
                mScanMode = store.getInt("scanmode",0);
                mShotMode = store.getInt("shotmode",0);
                mTranslateMode = store.getInt("translatemode",0);
        } 

        if (mIsLoadConfig) {
                res = 0;
        }

        return res;
	}

    /**
     * Writes the three modes but not "created", which only loadConfigFile sets.
     */
    public void saveConfig() { 

        SharedPreferences store = this.getSharedPreferences(SCANTRANS, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = store.edit();
        editor.putInt("scanmode", mScanMode);
        editor.putInt("shotmode", mShotMode);
        editor.putInt("translatemode", mTranslateMode);
        editor.commit(); 
    }
    
	public int getShotMode() {
	    return mShotMode;
    }
	
    /**
     * The setters change the values in memory only; they are persisted when saveConfig runs.
     */
    public void setShotMode(int nMode) {
        this.mShotMode = nMode;
    }

    public int getScanMode() {
        return mScanMode;
    }

    public void setScanMode(int mScanMode) {
        this.mScanMode = mScanMode;
    }

    public int getTranslateMode() {
        return mTranslateMode;
    }

    public void setTranslateMode(int mTranslateMode) {
        this.mTranslateMode = mTranslateMode;
    }
}
