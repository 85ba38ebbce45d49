/*
 * Stand-in for the crash-reporting SDK's kit that APXApp hands to b.a.a.a.e.a. It does nothing.
 */
package com.a.a;

public class a_2 {
}
