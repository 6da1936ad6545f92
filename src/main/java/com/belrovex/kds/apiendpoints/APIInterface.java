/*
 * Declares the Retrofit endpoints the app calls for reservations, payment registration, schedules
 * and fares, news, seat details, tickets, feedback, cancellation and account actions. Several
 * calls come in pairs: an anonymous variant, and one that sends an Authorization header passed
 * through exactly as the caller builds it. Most responses are wrapped in ApiResponse, while
 * registration and login return their DTOs directly.
 */
package com.belrovex.kds.apiendpoints;

import com.belrovex.kds.activities.ChangePasswordActivity;
import com.belrovex.kds.activities.MyTicketsActivity;
import com.belrovex.kds.dto.ApiResponse;
import com.belrovex.kds.dto.RoutesSchedulesFare.RoutesSchedulesFare;
import com.belrovex.kds.dto.SeatBooking.BookSeatsQuery;
import com.belrovex.kds.dto.SeatBooking.BookSeatsResponse;
import com.belrovex.kds.dto.SelectedSeatsInformation.SelectedSeatsInformation;
import com.belrovex.kds.dto.SelectedSeatsInformation.SelectedSeatsInformationQuery;
import com.belrovex.kds.dto.login.LoginResponseDto;
import com.belrovex.kds.dto.login.RegisterResponseDto;
import com.belrovex.kds.dto.payment.Data;
import com.belrovex.kds.dto.tickets.MyTicket;
import com.belrovex.kds.dto.tickets.TicketQuery;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface APIInterface {

    /**
     * Anonymous reservation sends only the query body, with no Authorization header, unlike
     * doReservationAuth below.
     */
    @POST("api/v2/DoReservationAnonymous")
    Call<ApiResponse<BookSeatsResponse>> doReservationAnon(@Body BookSeatsQuery bookSeatsQuery);

    @POST("api/v2/DoReservation")
    Call<ApiResponse<BookSeatsResponse>> doReservationAuth(@Header("Authorization") String token, @Body BookSeatsQuery bookSeatsQuery);

    @POST("api/v2/PaymentRegistration")
    Call<ApiResponse<Data>> paymentRegistration(@Body TicketQuery ticketQuery);

    @GET("api/v2/GetRoutesSchedulesAndFaresAnonymous")
    Call<ApiResponse<RoutesSchedulesFare>> getRoutesSchedulesFareAnon();

    @GET("api/v2/GetRoutesSchedulesAndFares")
    Call<ApiResponse<RoutesSchedulesFare>> getRoutesSchedulesFareAuth(@Header("Authorization") String token);

    @GET("api/v2/GetAllRouteSchedules")
    Call<ApiResponse<RoutesSchedulesFare>> getAllRouteSchedules();


    @POST("api/v2/GetAllActiveNews")
    Call<ApiResponse<List<String>>> getAllActiveNews();

    @POST("api/v2/GetSelectedSeatsInformationAnonymous")
    Call<ApiResponse<SelectedSeatsInformation>> getSelectedSeatsInformationAnon(@Body SelectedSeatsInformationQuery selectedSeatsInformationQuery);

    @POST("api/v2/GetSelectedSeatsInformation")
    Call<ApiResponse<SelectedSeatsInformation>> getSelectedSeatsInformationAuth(@Header("Authorization") String token, @Body SelectedSeatsInformationQuery selectedSeatsInformationQuery);

    /**
     * The anonymous ticket lookup must send the list of ticket queries itself, while myTicketsAuth
     * sends only the token and no body.
     */
    @POST("api/v2/MyTicketsAnonymous")
    Call<ApiResponse<List<MyTicket>>> myTicketsAnon(@Body List<TicketQuery> ticketQuery);

    @POST("api/v2/MyTickets")
    Call<ApiResponse<List<MyTicket>>> myTicketsAuth(@Header("Authorization") String token);

    /**
     * Feedback fields travel as URL query parameters rather than a body, alongside the
     * Authorization header.
     */
    @POST("api/v2/Feedback")
    Call<ApiResponse> postFeedback(@Header("Authorization") String token,@Query("name") String name,@Query("email") String email,@Query("comments") String comments,@Query("p") String p);

    /**
     * Takes the request type nested in MyTicketsActivity and sends no token.
     */
    @POST("api/v2/CancelTicket")
    Call<ApiResponse> cancelTicket(@Body MyTicketsActivity.CancelTicket cancelTicket);

    @POST("api/v2/ChangePassword")
    Call<ApiResponse> changePass(@Header("Authorization") String token,@Body ChangePasswordActivity.ChangePass changePass);

    /**
     * Form-encoded, so each map entry becomes one form field; the result is RegisterResponseDto
     * without the ApiResponse wrapper.
     */
    @FormUrlEncoded
    @POST("api/v2/Registration")
    Call<RegisterResponseDto> register(@FieldMap Map<String, String> params);

    /**
     * Login posts to the bare Login path, outside the api/v2 prefix; its response is what
     * Data.saveUser copies into the stored User.
     */
    @FormUrlEncoded
    @POST("Login")
    Call<LoginResponseDto> login(@FieldMap Map<String, String> params);

    /**
     * Sends the email as a query parameter, with no body or token.
     */
    @POST("api/v2/ForgotPassword")
    Call<ApiResponse> forgetPassword(@Query("email") String email);
}
