/*
 * Declares an empty class with no fields or methods of its own.
 */
package com.altemex.Bean;

public class UserInfo {
}
