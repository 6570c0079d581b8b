/*
 * A checked base type for billing errors, with no message or state of its own.
 */
package com.zalvarex.billing.exception;

public class BillingException extends Exception
{
}
