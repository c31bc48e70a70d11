package com.brivirel.notepad.data.provider;

/*package*/ class Placeholder {
}
