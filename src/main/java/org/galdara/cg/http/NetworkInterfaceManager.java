/*
 * Declares an empty public class with no fields or methods.
 */
package org.galdara.cg.http;

public class NetworkInterfaceManager {}
