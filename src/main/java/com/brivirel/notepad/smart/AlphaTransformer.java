package com.brivirel.notepad.smart;

class AlphaTransformer extends org.adw.library.widgets.discreteseekbar.f {
    final ImageLayer owner;

    @Override
    public int a(int progress) {
        return progress * 10;

    }

    AlphaTransformer(ImageLayer imagelayer) {
        owner = imagelayer;
    }

}
