/*
 * A subtype of BillingException that adds no fields or constructors.
 */
package com.zalvarex.billing.exception;

public class VerificationException extends BillingException
{
}
