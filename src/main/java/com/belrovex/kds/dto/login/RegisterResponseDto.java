/*
 * Registration reply carrying an Integer Code and a Message text.
 */
package com.belrovex.kds.dto.login;

public class RegisterResponseDto {
    public Integer Code;
    public String Message;
}
