/*
 * Binds the server envelope to a tag, so Gson can parse UID searches.
 */
package com.garbevia.cashless.webservices.responses;

import com.garbevia.cashless.models.CashlessTag;

public class SearchUidResponse extends FCSResponse<CashlessTag> {
}
