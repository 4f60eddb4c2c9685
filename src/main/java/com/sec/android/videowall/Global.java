/*
 * Classifies the device once into a numeric device code, based on CPU core count, maximum CPU
 * clock, whether the native libraries load, and the short side of the display. It then maps that
 * code to fixed thumbnail sizes, time-text heights and limits for the video wall. setDevice must
 * run first, because it fills the static Device, Cores, Clock and Density fields that the size
 * getters switch on. Until then Device is 0 and each getter returns the value it uses for an
 * unmatched code. readCoreNum and readMaxClock parse sysfs CPU files and return 0 when the file
 * cannot be read. Because the state is static, every instance sees the same classification.
 */
package com.sec.android.videowall;

import android.content.Context;
import android.graphics.Point;
import android.os.SystemProperties;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.samsung.everglades.video.common.PlatformCompat;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class Global {
	public static final boolean NATIVE_DBG = false;
	/**
	 * DBG is true unless PlatformCompat.isProductShip() returns 1. It gates only the verbose log
	 * lines; the two summary Log.d calls in setDevice log either way.
	 */
	public static final boolean DBG = (PlatformCompat.isProductShip() == 1 ) ? false : true;

    public static final String TAG = "videowall-Global";
    /**
     * Device holds one of the Samsung_Device_* codes, or 0 before classification. Cores and Clock
     * cache the sysfs readings from that run; Clock is read only when exactly two cores are found,
     * so otherwise it stays 0.
     */
    public static int Device = 0;
    public static int Cores = 0;
    public static int Clock = 0;
    public static boolean isswkey = false;
    /**
     * Density is set only in setDevice, and only once the libraries have loaded. Only the 1280x800
     * choice and the 2560x1440 chapter thumbnail sizes read it.
     */
    private static float Density = 0.0f;

    public void setDevice(Context context) {
        if (DBG) Log.d(TAG, "-> setDevice");
        // Classification runs at most once per process: every code setDevice can assign is
        // nonzero, so a later call only logs and returns.
        if(Device != 0) {
            if (DBG) Log.d(TAG, "Device : " + printDeviceInfo());
            return ;
        }
		// One core gives single. Two cores with a clock below Support_AP_Frequency, or the msm8660
		// board, give dual_under15. For example, Clock 1200000 < 1450000 returns dual_under15.
		// Both paths return before any library loads, and getSupportVW reports false for them.
		Cores = readCoreNum();
        if (Cores == 1) {
            Device = Samsung_Device_single;
            if (DBG) Log.d(TAG, "Device : " + printDeviceInfo());
            return ;
        } else if (Cores == 2) {
            Clock = readMaxClock();
            if(Clock < Support_AP_Frequency || SystemProperties.get("ro.board.platform").equals("msm8660")) {
                Device = Samsung_Device_dual_under15;
                if (DBG) Log.d(TAG, "Device : " + printDeviceInfo() + " Clock : " +  Clock);
                return ;
			}
        }

        // Both native libraries must load before the display is examined. A failure records
        // no_library and returns, which also makes getSupportVW false.
        try {
            System.loadLibrary("savsff");
            System.loadLibrary("vwengine");
        } catch(UnsatisfiedLinkError ule) {
            Device = Samsung_Device_no_library;
            System.err.println("Fail to load library. Disable videowall.");
            return ;
        }

		int dsp;
		int wd;
		int ht;
		int rawwd;
		int rawht;

		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		// The density is rounded to one decimal, e.g. 2.625 becomes round(26.25) = 26, giving 2.6,
		// so small variations select the same sizes.
		Density = Math.round(metrics.density * 10.0f) / 10.0f;
		wd = display.getWidth();
		ht = display.getHeight();
		Point point = new Point();
		display.getSize(point);
		rawwd = point.x;
		rawht = point.y;
		// dsp is the shorter side of the size from getSize, so orientation does not matter:
		// 1080x1920 and 1920x1080 both give 1080. wd and ht are only logged.
		if(rawwd > rawht) {
			dsp = rawht;
		} else {
			dsp = rawwd;
		}
		// isswkey is set to false here, just before the switch below reads it.
		isswkey = false;

		// A short side not listed leaves Device at 0, so getSupportVW still returns true and the
		// getters fall back to their defaults. The values 1520 and 1440 share the 2560x1440 code.
		switch (dsp) {
		case 720:
			if( isswkey )
				Device = Samsung_Device_1280x720_sw;
			else
				Device = Samsung_Device_1280x720_hw;
			break;
		case 540:
			if( isswkey )
				Device = Samsung_Device_960x540_sw;
			else
				Device = Samsung_Device_960x540_hw;
			break;
		case 480:
			if( isswkey )
				Device = Samsung_Device_800x480_sw;
			else
				Device = Samsung_Device_800x480_hw;
			break;
		case 1600:
			Device = Samsung_Device_2560x1600_hw;
			break;
		case 800:
			// The comparison uses the rounded Density, so 1.04 (rounded to 1.0) selects dp10,
			// while 1.3 selects the plain 1280x800 code.
			if(Density == 1)
				Device = Samsung_Device_1280x800_dp10_hw;
			else
				Device = Samsung_Device_1280x800_hw;
			break;
		case 1080:
			Device = Samsung_Device_1920x1080_hw;
			break;
		case 600:
			Device = Samsung_Device_1024x600_hw;
			break;
		case 1520:
		case 1440:
			Device = Samsung_Device_2560x1440_hw;
			break;
		}
		Log.d(TAG, "density : " + Density + " width : " + wd + " height : "
		+ ht + " Raw width : " + rawwd + " Raw height : " + rawht);

		Log.d(TAG, "dsp : " + dsp + ", swkey : " + isswkey + ", Cores : " + Cores
				+ ", Clock : " +  Clock);

        if (DBG) Log.d(TAG, "Device : " + printDeviceInfo());
    }

    // thumbnail fps
    public int getThumbnailFps() {
        return 10;
    }

    // # of stream
    public int getNumberOfMaxStream() {
        return 16;
    }

    // # of Chapter
    public int getNumberOfChapter() {
        return 12;
    }

    // # of list
    public int getNumberOfMaxThumbnailList() {
        return 20;
    }

    // # of list
    public int getNumberOfList() {
        return 1;
    }

    // # of chapter transcode
    public int getChapterTranscodeThread() {
        // Re-reads sysfs on each call and reserves one core, e.g. 4 cores give 3 threads. If the
        // file cannot be read, readCoreNum returns 0, so this returns -1.
        int thread = readCoreNum();
        return thread - 1;
    }

    // Service transcodethread
    public int getServiceTranscodeThread() {
        return 1;
    }

    // Video Wall
    public boolean getSupportVW() {
        // True for every other code, including 0 before setDevice has run.
        boolean supportVW = true;
        switch (Device) {
            case Samsung_Device_single:
            case Samsung_Device_dual_under15:
            case Samsung_Device_no_library:
                supportVW = false;
        }
        return supportVW;
    }

    // # of List
    public int getSupportList(int device_type) {
        // device_type 1 gives getNumberOfMaxThumbnailList (20); any other value gives
        // getNumberOfChapter (12). The initial 12 is always overwritten.
        int list = 12;
        switch (device_type) {
            case 1: // SUPPORT TYPE_LISTITEM
                list = this.getNumberOfMaxThumbnailList();
                break;
            default:
                list = this.getNumberOfChapter();
                break;
        }
        return list;
    }

    public int getChapterViewThumbnailWidth() {
        int thumb_width=0;
        int align_16 = 16;

        thumb_width = getChapterViewThumbnailDisplayWidth();
        // Rounds up to a multiple of 16. For 2560x1440 at Density 3.5 the display width is
        // (int)(332.5) = 332; 332 % 16 = 12, so the result is (20 + 1) * 16 = 336.
        if(thumb_width % align_16 != 0)
            thumb_width = (thumb_width/align_16 + 1)*align_16;

        return thumb_width;
    }

    public int getChapterViewThumbnailHeight() {
        int thumb_height = 0;
        int align_16 = 16;

        // Same rounding for height. At Density 3.5, (int)(61 * 3.5) = 213, which rounds up to 14 *
        // 16 = 224; 208 for 1280x720 is already aligned and stays 208.
        thumb_height = getChapterViewThumbnailDisplayHeight();
        if(thumb_height % align_16 != 0)
           thumb_height = (thumb_height/align_16 +1) * align_16;

        return thumb_height;
    }

    /**
     * Gives the unaligned on-screen width that the aligned getter rounds up. Codes not listed,
     * including 0 and the non-supporting codes, keep 256; only 2560x1440 scales with Density.
     */
    public int getChapterViewThumbnailDisplayWidth() {
        int display_width = 256;

		switch (Device) {
		case Samsung_Device_1920x1080_hw:
			display_width = 462;
			break;
		case Samsung_Device_1280x720_hw:
		case Samsung_Device_1280x800_hw:
		case Samsung_Device_1280x800_dp10_hw:
			display_width = 304;
			break;
		case Samsung_Device_1280x720_sw:
			display_width = 288;
			break;
		case Samsung_Device_960x540_hw:
			display_width = 224;
			break;
		case Samsung_Device_960x540_sw:
			display_width = 208;
			break;
		case Samsung_Device_800x480_hw:
		case Samsung_Device_800x480_sw:
			display_width = 176;
			break;
		case Samsung_Device_1024x600_hw:
			display_width = 192;
			break;
		case Samsung_Device_2560x1440_hw:
			display_width = (int) (95 * Density);
			break;
		case Samsung_Device_2560x1600_hw:
			display_width = 608;
			break;
		}
        return display_width;
    }

    public int getChapterViewThumbnailDisplayHeight() {
        // Codes not listed keep 160. 2560x1440 scales with Density, so it depends on setDevice
        // having reached the density step.
        int display_height = 160;

		switch (Device) {
		case Samsung_Device_1920x1080_hw:
			display_height = 312;
			break;
		case Samsung_Device_1280x800_dp10_hw:
			display_height = 192;
			break;
		case Samsung_Device_1280x800_hw:
			display_height = 176;
			break;
		case Samsung_Device_1280x720_hw:
		case Samsung_Device_1280x720_sw:
			display_height = 208;
			break;
		case Samsung_Device_960x540_hw:
		case Samsung_Device_960x540_sw:
			display_height = 160;
			break;
		case Samsung_Device_800x480_hw:
		case Samsung_Device_800x480_sw:
			display_height = 128;
			break;
		case Samsung_Device_1024x600_hw:
			display_height = 144;
			break;
		case Samsung_Device_2560x1440_hw:
			display_height = (int) (61 * Density);
			break;
		case Samsung_Device_2560x1600_hw:
			display_height = 384;
			break;
		}
        return display_height;
    }

    /**
     * Portrait widths have no Density scaling. The 2560x1440 and both 1280x800 codes fall to the
     * default 256.
     */
    public int getChapterViewThumbnailWidthforPort(){
        int thumb_width=0;
		switch (Device) {
		case Samsung_Device_1920x1080_hw:
			thumb_width = 448;
			break;
		case Samsung_Device_1280x720_hw:
			thumb_width = 304;
			break;
		case Samsung_Device_1280x720_sw:
			thumb_width = 288;
			break;
		case Samsung_Device_960x540_hw:
			thumb_width = 224;
			break;
		case Samsung_Device_960x540_sw:
			thumb_width = 208;
			break;
		case Samsung_Device_800x480_hw:
		case Samsung_Device_800x480_sw:
			thumb_width = 176;
			break;
		case Samsung_Device_1024x600_hw:
			thumb_width = 192;
			break;
		case Samsung_Device_2560x1600_hw:
			thumb_width = 512;
			break;
		default:
			thumb_width = 256;
		}
		// check more suitable parameter.
        return thumb_width;
    }
    /**
     * The 960x540 codes, the 1280x800 codes and 2560x1440 all take the default 160.
     */
    public int getChapterViewThumbnailHeightforPort(){
        int thumb_height = 0;
		switch (Device) {
		case Samsung_Device_1920x1080_hw:
			thumb_height = 320;
			break;
		case Samsung_Device_1280x720_hw:
		case Samsung_Device_1280x720_sw:
            thumb_height = 208;
			break;
		case Samsung_Device_800x480_hw:
		case Samsung_Device_800x480_sw:
			thumb_height = 128;
			break;
		case Samsung_Device_1024x600_hw:
			thumb_height = 144;
			break;
		case Samsung_Device_2560x1600_hw:
			thumb_height = 320;
			break;
		default:
			thumb_height = 160;
		}
		// check more suitable parameter.
        return thumb_height;
    }

    public int getListViewThumbnailWidth() {
        // Codes not listed, including 2560x1440 and both 1280x800 variants other than the plain
        // one, keep 256.
        int display_width = 256;
		switch (Device) {
		case Samsung_Device_1920x1080_hw:
			display_width = 352;
			break;
		case Samsung_Device_1280x720_hw:
		case Samsung_Device_1280x720_sw:
			display_width = 336;
			break;
		case Samsung_Device_1280x800_hw:
			display_width = 400;
			break;
		case Samsung_Device_800x480_hw:
		case Samsung_Device_800x480_sw:
			display_width = 224;
			break;
		case Samsung_Device_1024x600_hw:
			display_width = 288;
			break;
		case Samsung_Device_2560x1600_hw:
			display_width = 496;
			break;

		}
        return display_width;
    }

    public int getListViewThumbnailHeight() {
        // Unlike the width, the listed no-op cases keep 160, while the default branch, reached by
        // 2560x1440 and by 0, gives 208.
        int display_height = 160;
		switch (Device) {
		case Samsung_Device_1920x1080_hw:
			display_height = 208;
			break;
		case Samsung_Device_1280x720_hw:
		case Samsung_Device_1280x720_sw:
			display_height = 208;
			break;
		case Samsung_Device_1280x800_hw:
			display_height = 240;
			break;
		case Samsung_Device_960x540_hw:
		case Samsung_Device_800x480_hw:
		case Samsung_Device_960x540_sw:
		case Samsung_Device_800x480_sw:
		case Samsung_Device_1280x800_dp10_hw:
		case Samsung_Device_1024x600_hw:
			break;
		case Samsung_Device_2560x1600_hw:
			display_height = 304;
			break;
		default:
			display_height =  208;
		}
        return display_height;
    }

    public int getListViewThumbnailWidthEverglades() {
        // The 960x540, 1280x800 and 1024x600 codes and the 800x480 software code keep the defaults
        // of 272 by 160.
        int display_width = 272;
		switch (Device) {
		case Samsung_Device_1280x720_hw:
		case Samsung_Device_1280x720_sw:
			display_width = 352;
			break;
		case Samsung_Device_800x480_hw:
			display_width = 240;
			break;
		case Samsung_Device_1920x1080_hw:
			display_width = 544;
			break;
		case Samsung_Device_2560x1600_hw:
			display_width = 480;
			break;
		case Samsung_Device_2560x1440_hw:
			display_width = 640;
			break;
		}
        return display_width;
    }

    public int getListViewThumbnailHeightEverglades() {
        int display_height = 160;
		switch (Device) {
		case Samsung_Device_1280x720_hw:
		case Samsung_Device_1280x720_sw:
			display_height = 208;
			break;
		case Samsung_Device_800x480_hw:
			display_height = 128;
			break;
		case Samsung_Device_1920x1080_hw:
			display_height = 320;
			break;
		case Samsung_Device_2560x1600_hw:
			display_height = 272;
			break;
		case Samsung_Device_2560x1440_hw:
			display_height = 368;
			break;
		}
        return display_height;
    }

    // VideoViewer_ChapterViewMode's time area
    public int getTimetextHeight() {
        // Only the 1280x800 codes and 1024x600 get 45; every other code, including 0, gets 30.
        int timetext_height = 30;
		switch (Device) {
		case Samsung_Device_1280x800_hw:
		case Samsung_Device_1280x800_dp10_hw:
		case Samsung_Device_1024x600_hw:
			timetext_height = 45;
			break;
		}
        return timetext_height;
    }

    public int getTimetextHeightforPort() {
        // Returns 70 for every device: the listed cases leave the value unchanged.
        int timetext_height = 70;
		switch (Device) {
		case Samsung_Device_1280x800_hw:
		case Samsung_Device_1280x800_dp10_hw:
			break;
		}
        return timetext_height;
    }

    /**
     * Returns the shortest duration of a chapter.
     */
    public int getShortTimeDuration() {
        int time_duration = 30;
        // Keyed on getNumberOfChapter, which returns 12, so this yields 40. A count of 16 would
        // give 60, and any other count 30.
        switch (this.getNumberOfChapter()) {
            case 16:
                time_duration = 60;
                break;
            case 12:
                time_duration = 40;
                break;
        }
        return time_duration;
    }

    /**
    * Returns the longest duration of a chapter.
    */
    public int getLongTimeDuration() {
        int time_duration = 100;
        // Uses the same key as the short duration: 12 chapters yield 120, 16 would give 170, and
        // any other count 100.
        switch (this.getNumberOfChapter()) {
            case 16:
                time_duration = 170;
                break;
            case 12:
                time_duration = 120;
                break;
        }
        return time_duration;
    }

    // ScreenMirroringIsConnected
    public boolean isWFDConnected(Context context) {
        return false;
    }

    public String printDeviceInfo() {
        // no_library and 0 are not listed and so print "else".
        String str = "else";
		switch (Device) {
		case Samsung_Device_1280x720_sw:
			str = "Samsung_Device_1280x720_sw";
			break;
		case Samsung_Device_960x540_sw:
			str = "Samsung_Device_960x540_sw";
			break;
		case Samsung_Device_800x480_sw:
			str = "Samsung_Device_800x480_sw";
			break;
		case Samsung_Device_1280x720_hw:
			str = "Samsung_Device_1280x720_hw";
			break;
		case Samsung_Device_1280x800_hw:
			str = "Samsung_Device_1280x800_hw";
			break;
		case Samsung_Device_1280x800_dp10_hw:
			str = "Samsung_Device_1280x800_dp10_hw";
			break;
		case Samsung_Device_800x480_hw:
			str = "Samsung_Device_800x480_hw";
			break;
		case Samsung_Device_1920x1080_hw:
			str = "Samsung_Device_1920x1080_hw";
			break;
		case Samsung_Device_960x540_hw:
			str = "Samsung_Device_960x540_hw";
			break;
		case Samsung_Device_1024x600_hw:
			str = "Samsung_Device_1024x600_hw";
			break;
		case Samsung_Device_2560x1600_hw:
			str = "Samsung_Device_2560x1600_hw";
			break;
		case Samsung_Device_2560x1440_hw:
			str = "Samsung_Device_2560x1440_hw";
			break;
		case Samsung_Device_single:
			str = "Samsung_Device_single";
			break;
		case Samsung_Device_dual_under15:
			str = "Samsung_Device_dual_under15";
			break;
		default:
            break;
        }
        return str;
    }

    // Resolution
    public static final int  Samsung_Device_1280x720_sw = 2561;
    public static final int  Samsung_Device_1280x720_hw = 2562;
    public static final int  Samsung_Device_960x540_sw = 2563;
    public static final int  Samsung_Device_960x540_hw = 2564;
    public static final int  Samsung_Device_800x480_sw = 2565;
    public static final int  Samsung_Device_800x480_hw = 2566;
    public static final int  Samsung_Device_1280x800_hw = 2567;
    public static final int  Samsung_Device_1280x800_dp10_hw = 2568;
    public static final int  Samsung_Device_1024x600_hw = 2569;
    public static final int  Samsung_Device_1920x1080_hw = 2570;
    public static final int  Samsung_Device_2560x1600_hw = 2571;
    public static final int  Samsung_Device_single = 2572;
    public static final int  Samsung_Device_dual_under15 = 2573;
    public static final int  Samsung_Device_no_library = 2574;

    public static final int Samsung_Device_2560x1440_hw = 2575;

    public static final int shortTime = 3;
    public static final int longTime = 10;
    /**
     * Compared with the value readMaxClock reads, only for two-core devices; a lower reading
     * classifies them as dual_under15.
     */
    public static final int Support_AP_Frequency = 1450000;

    // Layout
    public static final int VIDEOWALL_PHONE = 0;
    public static final int VIDEOWALL_TABLET = 1;
    public static final int VIDEOWALL_PORTRATE = 1;
    public static final int VIDEOWALL_LANDSCAPE = 0;

	/**
	 * Reads the first line of the sysfs list of possible CPUs. A single character such as "0" is
	 * parsed directly, and a range such as "0-7" gives 8.
	 */
	public int readCoreNum() {
		BufferedReader in = null;
		String line = null;
		int core_num = 0;
		String filepath = "/sys/devices/system/cpu/possible";
		try {
			in = new BufferedReader(new FileReader(filepath));
			line = in.readLine();
			in.close();
            if (DBG) Log.d(TAG, "read line = " + line);
        } catch (IOException ie) {
            Log.e(TAG, "IOException!");
			// On a read error the reader is closed if it was opened, and 0 is returned before the
			// clamp below, so 0 means only that the file could not be read.
			try {
				if (in != null) {
					in.close();
                }
            } catch (IOException e1) {
                Log.e(TAG, "IOException! e1");
            }
            return 0;
        }

		// A missing line, or text containing "null", counts as unknown; a line that is neither one
		// character nor a range also stays 0 here.
		if (line == null || line.contains("null")) {
			core_num = 0;
        } else if (line.length() == 1) {
			core_num = Integer.parseInt(line);
        } else if (line.contains("-")) {
			String num_1 = line.substring(0, line.indexOf('-')).trim();
			String num_2 = line.substring(line.indexOf('-') + 1).trim();
            if (DBG) {
                Log.d(TAG, "char 1 = " + num_1);
                Log.d(TAG, "char 2 = " + num_2);
            }
            // Handles a range such as "0-3" (4 cores) or "0-11" (12 cores).
            core_num = Integer.parseInt(num_2) - Integer.parseInt(num_1) + 1;
        }

        // Clamps to at least one, so "0" (parsed as 0) and unrecognised text both report one core,
        // which setDevice classifies as single.
        if (core_num < 1)
            core_num = 1;
        Log.d(TAG, "core_num = " + core_num);

		return core_num;
    }

    /**
     * Parses the whole first line of cpu0's cpuinfo_max_freq as an integer. It returns 0 when the
     * file cannot be read, is empty, or contains "null"; for two-core devices, 0 falls below
     * Support_AP_Frequency.
     */
    public int readMaxClock() {
        BufferedReader in_max = null;
        String line1 = null;
        int core_clock = 0;
        try {
            in_max = new BufferedReader(new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"));
            line1 = in_max.readLine();
            in_max.close();
            if (DBG) Log.d(TAG, "read line = " + line1);
        } catch (IOException e) {
            Log.e(TAG, "IOException!");
            try {
                if (in_max != null) {
                    in_max.close();
                }
            } catch (IOException e1) {
                Log.e(TAG, "IOException! e1");
            }

            return 0;
        }
        if (line1 == null || line1.contains("null")) {
            core_clock = 0;
        } else {
            core_clock = Integer.parseInt(line1);
            if (DBG) Log.d(TAG, "core_clock = " + core_clock);
        }
        return core_clock;
    }
}
