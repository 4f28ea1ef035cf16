/*
 * Unchecked exception with an optional message; callers need not declare it.
 */
package com.beltafen.api.exceptions;

public class FitbitAPIException extends RuntimeException{

    public FitbitAPIException() {
        super();
    }

    public FitbitAPIException(String errorMessage) {
        super(errorMessage);
    }
}
