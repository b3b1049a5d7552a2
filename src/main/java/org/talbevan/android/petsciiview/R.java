package org.talbevan.android.petsciiview;

public final class R {
    private R() {}

    public static final class attr {
        public static final int pet_attrBackgroundColor = 0x7f0300b9;
        public static final int pet_attrBorderColor = 0x7f0300ba;
        public static final int pet_attrBorderSizeBottom = 0x7f0300bb;
        public static final int pet_attrBorderSizeLeft = 0x7f0300bc;
        public static final int pet_attrBorderSizeRight = 0x7f0300bd;
        public static final int pet_attrBorderSizeTop = 0x7f0300be;
        public static final int pet_attrCursorColor = 0x7f0300bf;
        public static final int pet_attrFontSize = 0x7f0300c0;
        public static final int pet_attrScreenHeight = 0x7f0300c1;
        public static final int pet_attrScreenWidth = 0x7f0300c2;
        public static final int pet_attrTestPicture = 0x7f0300c3;

        private attr() {}
    }

    public static final class string {
        public static final int library_name = 0x7f0c0032;

        private string() {}
    }

    public static final class styleable {
        public static final int PETSCIIView_pet_attrBackgroundColor = 0;
        public static final int PETSCIIView_pet_attrBorderColor = 1;
        public static final int PETSCIIView_pet_attrBorderSizeBottom = 2;
        public static final int PETSCIIView_pet_attrBorderSizeLeft = 3;
        public static final int PETSCIIView_pet_attrBorderSizeRight = 4;
        public static final int PETSCIIView_pet_attrBorderSizeTop = 5;
        public static final int PETSCIIView_pet_attrCursorColor = 6;
        public static final int PETSCIIView_pet_attrFontSize = 7;
        public static final int PETSCIIView_pet_attrScreenHeight = 8;
        public static final int PETSCIIView_pet_attrScreenWidth = 9;
        public static final int PETSCIIView_pet_attrTestPicture = 10;
        public static final int[] PETSCIIView = new int[] {
                0x7f0300b9, 0x7f0300ba, 0x7f0300bb, 0x7f0300bc,
                0x7f0300bd, 0x7f0300be, 0x7f0300bf, 0x7f0300c0,
                0x7f0300c1, 0x7f0300c2, 0x7f0300c3
        };

        private styleable() {}
    }
}
