/*
 * Declares an empty abstract base class with no fields or methods.
 */
package com.sysavel.platform;

public abstract class BasePlatform {
}
