package android.ScanTranscidian;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int about=0x7f020000;
        public static final int automode=0x7f020001;
        public static final int camera=0x7f020002;
        public static final int close=0x7f020003;
        public static final int close_press=0x7f020004;
        public static final int cross=0x7f020005;
        public static final int detail=0x7f020006;
        public static final int detailgray=0x7f020007;
        public static final int fisheye=0x7f020008;
        public static final int focus=0x7f020009;
        public static final int focusdone=0x7f02000a;
        public static final int help=0x7f02000b;
        public static final int icon=0x7f02000c;
        public static final int launch=0x7f02000d;
        public static final int lock=0x7f02000e;
        public static final int manualmode=0x7f02000f;
        public static final int pbs_close=0x7f020010;
        public static final int scope=0x7f020011;
        public static final int search=0x7f020012;
        public static final int unlock=0x7f020013;
        public static final int zoom=0x7f020014;
    }
    public static final class id {
        public static final int PreviewLayout=0x7f060001;
        public static final int TextImageView=0x7f060017;
        public static final int backbutton=0x7f060018;
        public static final int btnSwithMode=0x7f060011;
        public static final int buttonshow=0x7f06001a;
        public static final int cameraButton=0x7f06000f;
        public static final int closeTransButton=0x7f06001e;
        public static final int detailButton=0x7f06000d;
        public static final int imageView1=0x7f060000;
        public static final int imageZoom=0x7f060016;
        public static final int linearLayout11=0x7f060008;
        public static final int lockButton=0x7f06000b;
        public static final int scanmodebutton=0x7f060002;
        public static final int scrollView1=0x7f060007;
        public static final int searchButton=0x7f06000e;
        public static final int shotmodebutton=0x7f060003;
        public static final int testbutton=0x7f060019;
        public static final int textDetail=0x7f06000c;
        public static final int textLock=0x7f06000a;
        public static final int textSwitchMode=0x7f060012;
        public static final int textViewFrame=0x7f06001f;
        public static final int textZoomX1=0x7f060015;
        public static final int textZoomX2=0x7f060014;
        public static final int textZoomX3=0x7f060013;
        public static final int topToolLayout=0x7f060010;
        public static final int transRetLayout=0x7f06001b;
        public static final int transRetLayout1=0x7f060005;
        public static final int transRetText=0x7f06001d;
        public static final int transRetText1=0x7f060009;
        public static final int transmodebutton=0x7f060004;
        public static final int wordText=0x7f06001c;
        public static final int wordText1=0x7f060006;
    }
    public static final class layout {
        public static final int launch_view=0x7f030000;
        public static final int main=0x7f030001;
        public static final int textimageview=0x7f030002;
    }
    public static final class raw {
        public static final int about=0x7f040000;
        public static final int help=0x7f040001;
    }
    public static final class string {
        public static final int about=0x7f050007;
        public static final int app_name=0x7f050001;
        public static final int confirmmessage=0x7f050004;
        public static final int confirmno=0x7f050006;
        public static final int confirmnote=0x7f050003;
        public static final int confirmyes=0x7f050005;
        public static final int hello=0x7f050000;
        public static final int help=0x7f050008;
        public static final int str_brief=0x7f05000a;
        public static final int str_detail=0x7f050009;
        public static final int str_lock=0x7f05000e;
        public static final int str_no_word_here=0x7f050011;
        public static final int str_realtime_mode=0x7f05000d;
        public static final int str_search=0x7f050012;
        public static final int str_shot_mode=0x7f05000c;
        public static final int str_unlock=0x7f05000f;
        public static final int str_word_not_found=0x7f050010;
        public static final int str_zoom=0x7f05000b;
        public static final int trans_ret=0x7f050002;
    }
}
