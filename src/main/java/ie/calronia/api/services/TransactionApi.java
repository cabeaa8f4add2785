/*
 * Each public method builds the Service through APIService, joins its two analytics page names
 * with a semicolon into the X-Analytics header, and enqueues an ApiCallback whose onSuccess posts
 * one event type carrying the request code. Error answers and network failures are left to
 * ApiCallback's own events. The GET and POST sign-up calls share signUpCallback because both
 * answer the same type. getVisaStatement alone picks its event before sending, from the from date,
 * through isBeforeDaysAgo.
 */
package ie.calronia.api.services;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import app.events.bus.EventBusHolder;
import app.net.result.ApiResult;
import ie.calronia.api.models.AccountDetail;
import ie.calronia.api.models.EStatementDetail;
import ie.calronia.api.models.MortgageStatement;
import ie.calronia.api.models.StandardTransaction;
import ie.calronia.api.models.events.AccountDetailEvent;
import ie.calronia.api.models.events.CustomStatementEvent;
import ie.calronia.api.models.events.CustomVisaStatementEvent;
import ie.calronia.api.models.events.EStatementDetailListEvent;
import ie.calronia.api.models.events.GetSignupForEstatementsResponseEvent;
import ie.calronia.api.models.events.MiniStatementResponseEvent;
import ie.calronia.api.models.events.MortgageStatementEvent;
import ie.calronia.api.models.events.VisaStatementEvent;
import ie.calronia.api.models.requests.EStatementSignUpRequest;
import ie.calronia.api.models.responses.CustomVisaStatement;
import ie.calronia.api.models.responses.GetSignUpForEStatementsResponse;
import ie.calronia.api.models.responses.MiniStatementResponse;
import ie.calronia.api.models.responses.VisaStatement;
import ie.calronia.api.service.APIService;
import ie.calronia.api.service.ApiCallback;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The transactions and statements of the logged-in user's accounts, and their eStatements: the sign-up state of the accounts, signing accounts up, and
 * an account's statements. Answers arrive on the bus on the main thread; a refusal is an
 * ApiErrorResponseReceivedEvent with the request code. The two analytics page names of each call
 * travel with it as one header.
 */
public final class TransactionApi {

    /**
     * Paths have no leading slash, so Retrofit resolves them against the base URL's path instead
     * of the host root. Each call is typed ApiResult so that ApiCallback can tell a success, an
     * error answer and a network failure apart.
     */
    interface Service {
        @GET("estatements/signup")
        Call<ApiResult<GetSignUpForEStatementsResponse>> getSignUpForEStatements(@Header("X-Analytics") String analytics);

        /**
         * Same path as the GET above, and the same answer type: both return the sign-up state,
         * which is why they share one callback.
         */
        @POST("estatements/signup")
        Call<ApiResult<GetSignUpForEStatementsResponse>> signUpForEStatements(@Header("X-Analytics") String analytics,
                                                                              @Body EStatementSignUpRequest request);

        /**
         * The account number travels in the query string as accountNumber; Retrofit leaves out a
         * query parameter whose value is null.
         */
        @GET("estatements")
        Call<ApiResult<List<EStatementDetail>>> getEStatements(@Header("X-Analytics") String analytics,
                                                               @Query("accountNumber") String accountNumber);

        @GET("accounts/detail")
        Call<ApiResult<AccountDetail>> getAccountDetail(@Header("X-Analytics") String analytics,
                                                        @Query("accountNumber") String accountNumber);

        @GET("accounts/ministatement")
        Call<ApiResult<MiniStatementResponse>> getMiniStatement(@Header("X-Analytics") String analytics,
                                                                @Query("accountNumber") String accountNumber);

        /**
         * Both dates are sent exactly as the caller gives them; nothing in this class checks their
         * format for a bank account.
         */
        @GET("accounts/statement")
        Call<ApiResult<List<StandardTransaction>>> getCustomStatement(@Header("X-Analytics") String analytics,
                                                                      @Query("accountNumber") String accountNumber,
                                                                      @Query("fromDate") String fromDate,
                                                                      @Query("toDate") String toDate);

        /**
         * Same query shape as the custom statement; whether the answer is posted as a first or a
         * custom statement is decided in getVisaStatement, not by the path.
         */
        @GET("accounts/visastatement")
        Call<ApiResult<VisaStatement>> getVisaStatement(@Header("X-Analytics") String analytics,
                                                        @Query("accountNumber") String accountNumber,
                                                        @Query("fromDate") String fromDate,
                                                        @Query("toDate") String toDate);

        @GET("accounts/mortgagestatement")
        Call<ApiResult<MortgageStatement>> getMortgageStatement(@Header("X-Analytics") String analytics,
                                                                @Query("accountNumber") String accountNumber);
    }

    /** The first statement of a credit card covers this many days; asking further back is a custom statement. */
    private static final int FIRST_VISA_STATEMENT_DAYS = 90;

    /**
     * Only static methods are used, so no instance is ever made.
     */
    private TransactionApi() {
    }

    /** The sign-up state of the user's accounts, as a GetSignupForEstatementsResponseEvent. */
    public static void getSignUpForEStatements(String analyticsPage, String analyticsPreviousPage, int requestCode) {
        // The header value joins both names, so "Accounts" and "Home" give "Accounts;Home"; a null
        // name becomes the text "null" rather than dropping the header.
        APIService.getInstance().create(Service.class)
                .getSignUpForEStatements(analyticsPage + ";" + analyticsPreviousPage)
                .enqueue(signUpCallback(requestCode));
    }

    /**
     * Signs the accounts with these last four digits up for eStatements; the answer is the new
     * sign-up state, as a GetSignupForEstatementsResponseEvent.
     */
    public static void signUpForEStatements(String analyticsPage, String analyticsPreviousPage,
                                            List<String> accountNumbers, int requestCode) {
        // The answer posts the same event as getSignUpForEStatements, so a listener can tell the
        // two apart only by the request code it passed.
        APIService.getInstance().create(Service.class)
                .signUpForEStatements(analyticsPage + ";" + analyticsPreviousPage, new EStatementSignUpRequest(accountNumbers))
                .enqueue(signUpCallback(requestCode));
    }

    /** The statements of the account with this number, as an EStatementDetailListEvent. */
    public static void getEStatements(String analyticsPage, String analyticsPreviousPage, String accountNumber, int requestCode) {
        APIService.getInstance().create(Service.class)
                .getEStatements(analyticsPage + ";" + analyticsPreviousPage, accountNumber)
                .enqueue(new ApiCallback<List<EStatementDetail>>(requestCode) {
                    @Override
                    protected void onSuccess(List<EStatementDetail> body) {
                        EventBusHolder.getBus().post(new EStatementDetailListEvent(getRequestCode(), body));
                    }
                });
    }

    /** A current or loan account's details with its pending and recent lines, as an AccountDetailEvent. */
    public static void getAccountDetail(String analyticsPage, String analyticsPreviousPage, String accountNumber, int requestCode) {
        APIService.getInstance().create(Service.class)
                .getAccountDetail(analyticsPage + ";" + analyticsPreviousPage, accountNumber)
                .enqueue(new ApiCallback<AccountDetail>(requestCode) {
                    @Override
                    protected void onSuccess(AccountDetail body) {
                        EventBusHolder.getBus().post(new AccountDetailEvent(getRequestCode(), body));
                    }
                });
    }

    /** An account's most recent lines, as a MiniStatementResponseEvent. */
    public static void getMiniStatement(String analyticsPage, String analyticsPreviousPage, String accountNumber, int requestCode) {
        APIService.getInstance().create(Service.class)
                .getMiniStatement(analyticsPage + ";" + analyticsPreviousPage, accountNumber)
                .enqueue(new ApiCallback<MiniStatementResponse>(requestCode) {
                    @Override
                    protected void onSuccess(MiniStatementResponse body) {
                        EventBusHolder.getBus().post(new MiniStatementResponseEvent(getRequestCode(), body));
                    }
                });
    }

    /** A bank account's lines between two dates (dd/MM/yyyy), newest first, as a CustomStatementEvent. */
    public static void getCustomStatement(String analyticsPage, String analyticsPreviousPage, String accountNumber,
                                          String fromDate, String toDate, int requestCode) {
        APIService.getInstance().create(Service.class)
                .getCustomStatement(analyticsPage + ";" + analyticsPreviousPage, accountNumber, fromDate, toDate)
                .enqueue(new ApiCallback<List<StandardTransaction>>(requestCode) {
                    @Override
                    protected void onSuccess(List<StandardTransaction> body) {
                        EventBusHolder.getBus().post(new CustomStatementEvent(getRequestCode(), body));
                    }
                });
    }

    /**
     * A credit card's lines between two dates (dd/MM/yyyy), newest first: as a VisaStatementEvent
     * for the first statement (from at most 90 days back), else as a CustomVisaStatementEvent.
     */
    public static void getVisaStatement(String analyticsPage, String analyticsPreviousPage, String accountNumber,
                                        String fromDate, String toDate, int requestCode) {
        // The choice is made when the call is sent and captured by the callback, so the event type
        // does not shift if the answer arrives after midnight. A from date that cannot be parsed
        // counts as a first statement, because isBeforeDaysAgo then returns false.
        boolean firstStatement = !isBeforeDaysAgo(fromDate, FIRST_VISA_STATEMENT_DAYS);
        APIService.getInstance().create(Service.class)
                .getVisaStatement(analyticsPage + ";" + analyticsPreviousPage, accountNumber, fromDate, toDate)
                .enqueue(new ApiCallback<VisaStatement>(requestCode) {
                    @Override
                    protected void onSuccess(VisaStatement body) {
                        if (firstStatement) {
                            EventBusHolder.getBus().post(new VisaStatementEvent(getRequestCode(), body));
                        } else {
                            // The lines are copied into a new ArrayList, so the custom event holds
                            // its own list rather than the body's.
                            EventBusHolder.getBus().post(new CustomVisaStatementEvent(getRequestCode(),
                                    new CustomVisaStatement(new ArrayList<>(body.getTransactions()))));
                        }
                    }
                });
    }

    /** A mortgage's statement, as a MortgageStatementEvent. */
    public static void getMortgageStatement(String analyticsPage, String analyticsPreviousPage, String accountNumber, int requestCode) {
        APIService.getInstance().create(Service.class)
                .getMortgageStatement(analyticsPage + ";" + analyticsPreviousPage, accountNumber)
                .enqueue(new ApiCallback<MortgageStatement>(requestCode) {
                    @Override
                    protected void onSuccess(MortgageStatement body) {
                        EventBusHolder.getBus().post(new MortgageStatementEvent(getRequestCode(), body));
                    }
                });
    }

    /**
     * True when date is earlier than the moment days + 1 days before now. The parsed date falls at
     * midnight. So with days 90 at 10:00 today, a date 91 days back is before the limit and gives
     * true, while a date 90 days back is after it and gives false.
     */
    private static boolean isBeforeDaysAgo(String date, int days) {
        try {
            Calendar limit = Calendar.getInstance();
            // Without the extra day, a date exactly days back would give true, because its
            // midnight lies before the current time of day on the limit day.
            limit.add(Calendar.DAY_OF_YEAR, -days - 1);
            // A new formatter is made each time because SimpleDateFormat is not thread-safe. It is
            // lenient by default, so a day beyond the end of its month rolls into the next month
            // instead of failing.
            return new SimpleDateFormat("dd/MM/yyyy", Locale.UK).parse(date).before(limit.getTime());
        } catch (ParseException e) {
            // An unparsable date is treated as inside the window, never as older than it.
            return false;
        }
    }

    /**
     * A fresh callback is made per call because each ApiCallback holds one request code, so one
     * instance cannot serve calls with different codes.
     */
    private static ApiCallback<GetSignUpForEStatementsResponse> signUpCallback(int requestCode) {
        return new ApiCallback<GetSignUpForEStatementsResponse>(requestCode) {
            @Override
            protected void onSuccess(GetSignUpForEStatementsResponse body) {
                EventBusHolder.getBus().post(new GetSignupForEstatementsResponseEvent(getRequestCode(), body));
            }
        };
    }
}
