/*
 * A checked exception that adds no state or behavior to Exception.
 */
package com.torrinor.pdm.util;

public class IabException extends Exception {
}
