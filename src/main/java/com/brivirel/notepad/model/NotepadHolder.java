package com.brivirel.notepad.model;

import com.brivirel.notepad.smart.ShapeType;

/**
 * Wraps one ShapeType exactly as given, which may be null.
 */
public class NotepadHolder {

    ShapeType shapeType = null;
    public NotepadHolder(ShapeType shapeType)
    {
        this.shapeType = shapeType;
    }

    /**
     * @return the shape type
     */
    public ShapeType getShapeType() {
        return shapeType;
    }

}
