package ru.obnolio.utilcommons;

public final class R {
    public static final class color {
        public static final int gray=0x7f070000;
    }
    public static final class drawable {
        public static final int document=0x7f020040;
        public static final int file=0x7f020041;
        public static final int floppy=0x7f020043;
        public static final int folder=0x7f020044;
        public static final int folder_horizontal=0x7f020045;
        public static final int icon=0x7f02004a;
        public static final int shortcut_overlay=0x7f020057;
    }
    public static final class id {
        public static final int fdButtonCancel=0x7f0b005c;
        public static final int fdButtonCreate=0x7f0b005d;
        public static final int fdButtonNew=0x7f0b0058;
        public static final int fdButtonSelect=0x7f0b0059;
        public static final int fdEditTextFile=0x7f0b005b;
        public static final int fdLinearLayoutCreate=0x7f0b005a;
        public static final int fdLinearLayoutList=0x7f0b0056;
        public static final int fdLinearLayoutSelect=0x7f0b0057;
        public static final int fdrowimage=0x7f0b005f;
        public static final int fdrowtext=0x7f0b0060;
        public static final int path=0x7f0b005e;
        public static final int relativeLayout01=0x7f0b0055;
    }
    public static final class layout {
        public static final int file_dialog_main=0x7f03001b;
        public static final int file_dialog_row=0x7f03001c;
    }
    public static final class string {
        public static final int cancel=0x7f060005;
        public static final int cant_read_folder=0x7f060001;
        public static final int create=0x7f060006;
        public static final int file_name=0x7f060004;
        public static final int location=0x7f060000;
        public static final int nnew=0x7f060002;
        public static final int no_data=0x7f060007;
        public static final int select=0x7f060003;
    }
}
