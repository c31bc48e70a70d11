/*
 * Package-private class with no members and no behaviour of its own.
 */
package com.brivirel.appmessages.advertising;

class EmptyStub {
}
