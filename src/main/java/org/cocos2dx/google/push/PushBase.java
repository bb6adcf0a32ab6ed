/*
 * An empty abstract class with no members.
 */
package org.cocos2dx.google.push;

public abstract class PushBase
{
}
