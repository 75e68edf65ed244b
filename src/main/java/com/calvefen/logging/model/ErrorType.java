/*
 * Error categories for ErrorReporter; only a general one is defined.
 */
package com.calvefen.logging.model;

public enum ErrorType {
    GENERAL
}
