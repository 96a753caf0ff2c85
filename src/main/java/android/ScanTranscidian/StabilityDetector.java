/*
 * Judges whether the device is holding still from a stream of accelerometer samples. Each sample
 * enters a two-entry sliding window in mList, and isStableF or isStable turn that window into a
 * movement score. detectStabilityF and detectStability turn the score into a yes or no answer.
 * They keep state between calls, so a stable answer can depend on movement seen earlier, and
 * clearDetector resets part of that state. getStbStatusF only reads the score left by the last
 * detectStabilityF call, so it must come after that call.
 */
package android.ScanTranscidian;

import java.util.ArrayList;
import java.util.List;

public class StabilityDetector {
	public static final int FocusDone = 0;
	public static final int FocusRunning = 1;
	public static final int FocusNotStart = 2;
	
	

	private final int RetStable = 0;
	private final int RetDefault = 1;
	private final int RetMove = 2;

	private final int ListMaxLen = 2;

	private final int CheckStable = 15;
	private final int CheckMove = 10;
	
	/**
	 * Float scores above 0.02 count as movement and scores below 0.005 count as rest.
	 */
	private final float MoveAccValue = 0.02f;
	private final float StayAccValue = 0.005f;
	
	int check;
	float mCheckF;

	private boolean mIsAccMoved = false;
	
	private boolean mFirstMove = false; // 首次运动
	private List mList = null;

	// detectStability 的结果，未检测到移动时保留上一次的值
	boolean ret = false;

	public StabilityDetector() {
		mList = new ArrayList();
	}
	
	/**
	 * The arguments are never read. When mCheckF is 0, as when the window has not filled yet, it
	 * is raised to 0.001 and the result is true.
	 */
	public boolean getStbStatusF(float x, float y, float z) {
		if(mCheckF < 0.001) mCheckF = 0.001f;
		
		if(mCheckF < StayAccValue) 
			return true;
		else 
			return false;
	}
	
	/**
	 * FocusDone and FocusNotStart share one latch: a score above MoveAccValue sets mIsAccMoved,
	 * and the next score below StayAccValue returns true once and clears it. Other status values
	 * return false and change nothing. clearDetector leaves mIsAccMoved set.
	 */
	public boolean detectStabilityF(float x, float y, float z, int status) {
		boolean ret = false;

		switch (status) {
		case FocusRunning:
			mCheckF = 1.0f;
			clearDetector();
			ret = false;
			break;
		case FocusDone:
			mCheckF = isStableF(x, y, z);
			
			if(mIsAccMoved) {
				if(mCheckF < StayAccValue) {
					mIsAccMoved = false;
					ret = true;
				}else
					ret = false;
			} else {
				if(mCheckF > MoveAccValue) 
					mIsAccMoved = true;				
				
				ret = false;
			}
			break;
		case FocusNotStart:
			mCheckF = isStableF(x, y, z);
			
			if(mIsAccMoved) {
				if(mCheckF < StayAccValue) {
					mIsAccMoved = false;
					ret = true;
				}else
					ret = false;
			} else {
				if(mCheckF > MoveAccValue) 
					mIsAccMoved = true;
				
				ret = false;
			}
			break;
		}

		return ret;
	}
	

	/**
	 * Unlike detectStabilityF, this writes the field ret. A FocusDone call that sees neither the
	 * first movement nor a stop therefore returns the previous answer.
	 */
	public boolean detectStability(float x, float y, float z, int status) {
		switch (status) {
		case FocusRunning:
			clearDetector();
			ret = false;
			break;
		case FocusDone:
			
			check = isStable(x, y, z);
			
			if(mFirstMove) {
				if(check < CheckStable) { 				 //当前停止移动 
					ret = true;
				} else
					ret = false;
			} else {
				if(check > CheckMove) {			 //首次检测到移动
					mFirstMove = true;
					ret = false;
				}
			}
			break;
		case FocusNotStart:
			check = isStable(x, y, z);
			
			if(check < CheckStable) {
				ret = true;
			} else
				ret = false;
			break;
		}

		return ret;
	}
	
	

	public void clearDetector() {
		if (mList.size() != 0) {
			mList.clear();
		}
		
		mFirstMove = false;
	}

	private float isStableF(float x, float y, float z) {
		float ret = 0.0f;
		float[] data = new float[3];

		data[0] = x;
		data[1] = y;
		data[2] = z;

		// 保持 mList 记录最多ListMaxLen条数据：只记录最新的数据
		if (mList.size() < ListMaxLen) {
			mList.add(data);
		} else {
			mList.remove(0);
			mList.add(data);
		}

		// 记录数据条数达到ListMaxLen条就进行检测
		if (mList.size() >= ListMaxLen) {
			float sumx = 0.0f;
			float sumy = 0.0f;
			float sumz = 0.0f;
			int len = mList.size();
			for (int i = 0; i < len; i++) {
				float[] dd = (float[]) mList.get(i);

				sumx += dd[0];
				sumy += dd[1];
				sumz += dd[2];
			}
			float avgx = sumx / len;
			float avgy = sumy / len;
			float avgz = sumz / len;

			float check = 0.0f;
			for (int i = 0; i < len; i++) {
				float[] dd = (float[]) mList.get(i);

				// Each pass overwrites check, so it ends as the squared distance of the newest
				// sample from the window mean. For example, samples (0,0,0) then (0.2,0,0) give a
				// mean x of 0.1 and a score of 0.01, which lies between the rest and movement
				// thresholds.
				check = (dd[0] - avgx) * (dd[0] - avgx) + (dd[1] - avgy)
						* (dd[1] - avgy) + (dd[2] - avgz) * (dd[2] - avgz);
			}

			if(check<0.001) check = 0.001f;
			ret = check;
		} else {
			// With fewer than two samples the score is 0, which callers read as at rest.
			ret = 0f;
		}
		return ret;
	}

	private int isStable(float x, float y, float z) {
		int ret = 0;
		float[] data = new float[3];

		data[0] = x;
		data[1] = y;
		data[2] = z;

		// 保持 mList 记录最多ListMaxLen条数据：只记录最新的数据
		if (mList.size() < ListMaxLen) {
			mList.add(data);
		} else {
			mList.remove(0);
			mList.add(data);
		}

		// 记录数据条数达到ListMaxLen条就进行检测
		if (mList.size() >= ListMaxLen) {
			float sumx = 0.0f;
			float sumy = 0.0f;
			float sumz = 0.0f;
			int len = mList.size();
			for (int i = 0; i < len; i++) {
				float[] dd = (float[]) mList.get(i);

				sumx += dd[0];
				sumy += dd[1];
				sumz += dd[2];
			}
			float avgx = sumx / len;
			float avgy = sumy / len;
			float avgz = sumz / len;

			float check = 0.0f;
			for (int i = 0; i < len; i++) {
				float[] dd = (float[]) mList.get(i);

				check = (dd[0] - avgx) * (dd[0] - avgx) + (dd[1] - avgy)
						* (dd[1] - avgy) + (dd[2] - avgz) * (dd[2] - avgz);
			}

			// The cast truncates, so any score below 1 becomes 0 before it is compared with
			// CheckStable and CheckMove. Before the window fills, the result is 1.
			ret = (int) check;
		} else {
			ret = 1;
		}
		
		return ret;
	}
}
