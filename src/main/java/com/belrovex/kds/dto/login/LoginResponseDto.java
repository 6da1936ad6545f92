/*
 * Login reply holding an access token with its type and expiry, plus the member's registration,
 * contact, membership and mileage details; every field, expires_in and the miles included, is a
 * String.
 */
package com.belrovex.kds.dto.login;

public class LoginResponseDto {
        public String access_token;
        public String token_type;
        public String expires_in;
        public String RegistrationNo;
        public String CellNo;
        public String Name;
        public String MembershipType;
        public String RoadMiles;
        public String StatusMiles;
        public String Cnic;
        public String Gender;
}
