/*
 * Declares an empty package-private class that has no members.
 */
package com.zalrino.sunnytask.utils;

 class SelectPhotoUtil{}
