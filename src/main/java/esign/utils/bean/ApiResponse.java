/*
 * Adds nothing to BaseResponse; it carries the same error code and message fields.
 */
package esign.utils.bean;

import esign.utils.response.BaseResponse;

public class ApiResponse extends BaseResponse {
}
