/*
 * Holds one shared, settable OperatorType, null until some code assigns it.
 */
package com.talvara;

public class SizedTypes
{
	public static OperatorType DEFAULT;
}
