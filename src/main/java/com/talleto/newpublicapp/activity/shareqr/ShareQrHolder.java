/*
 * Declares an empty final class with no fields or methods.
 */
package com.talleto.newpublicapp.activity.shareqr;

public final class ShareQrHolder {
}
