/*
 * Checks, under Robolectric so that android.net.Uri parses for real, three kinds of request parts:
 * the query each FuncType page URL carries, which fields the PostParam_ classes put into their
 * OkHttp form bodies, and the shape of the random values and the PKCE challenge. The first test
 * writes values into the FuncType constants and then reads the built URLs back from them. The
 * other tests build fresh objects and share no state.
 */
package com.pelvofen.loginrequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.FormBody;

/** The page URLs, the request forms and the PKCE values that the jobs send. */
@RunWith(RobolectricTestRunner.class)
public class RequestPartsTest {

    @Test
    public void eachPageSendsOnlyItsOwnParameters() {
        // Every page gets the same full set of values, so a parameter that is absent from a URL
        // shows that the page leaves it out, not that it was never set.
        for (FuncType page : new FuncType[] {FuncType.GET_URL_SHOW_MY_PAGE, FuncType.GET_URL_SHOW_RESET_PASSWORD,
                FuncType.GET_URL_SHOW_MEMBER_INFO, FuncType.GET_URL_SHOW_AGREEMENT}) {
            page.setClientId("cid-1");
            page.setCancel_url("https://app.example/cancel");
            page.setRedirect_url("https://app.example/done");
            page.setAuth_type("sms");
            page.setReference("ref");
            page.setOnetime_token("ot-1");
            page.setIsMerge("1");
            page.setSkip_comp("");
        }
        Uri myPage = Uri.parse(FuncType.GET_URL_SHOW_MY_PAGE.getRedirect_uri());
        // Clearing the query leaves only scheme, host and path, so this checks that the my-page
        // URL is the set-cookie redirect base followed by /mypage.
        assertEquals(LoginRequestService.PARAM_VALUE_SET_COOKIE_REDIRECT_URL + "/mypage", myPage.buildUpon().clearQuery().build().toString());
        assertEquals("cid-1", myPage.getQueryParameter("cid"));
        assertEquals("https://app.example/cancel", myPage.getQueryParameter("cancel_url"));
        assertNull(myPage.getQueryParameter("redirect_url"));

        Uri resetPassword = Uri.parse(FuncType.GET_URL_SHOW_RESET_PASSWORD.getRedirect_uri());
        assertEquals("sms", resetPassword.getQueryParameter("auth_type"));
        assertEquals("https://app.example/done", resetPassword.getQueryParameter("redirect_url"));
        assertNull(resetPassword.getQueryParameter("reference"));
        assertNull(resetPassword.getQueryParameter("skip_comp"));

        Uri memberInfo = Uri.parse(FuncType.GET_URL_SHOW_MEMBER_INFO.getRedirect_uri());
        assertEquals("ref", memberInfo.getQueryParameter("reference"));
        assertNull(memberInfo.getQueryParameter("auth_type"));

        Uri agreement = Uri.parse(FuncType.GET_URL_SHOW_AGREEMENT.getRedirect_uri());
        assertEquals("ot-1", agreement.getQueryParameter("onetime_token"));
        assertEquals("1", agreement.getQueryParameter("is_merge"));
        assertNull(agreement.getQueryParameter("auth_type"));
    }

    @Test
    public void formsSkipEmptyFields() {
        // Four arguments with the third one empty give three fields, and the third field is named
        // refresh_token, so the empty value is dropped rather than sent blank.
        FormBody token = new PostParam_getToken("refresh_token", "client", "", "rt-1").toFormBody();
        assertEquals(3, token.size());
        assertEquals("refresh_token", token.name(2));
        // All five values plus a verifier set afterwards give six fields, so setCode_verifier adds
        // a field to the form that toFormBody builds later.
        PostParam_getToken code = new PostParam_getToken("authorization_code", "client", "secret", "https://app/", "c-1");
        code.setCode_verifier("verifier");
        assertEquals(6, code.toFormBody().size());

        // With the first value empty, id_token_hint is the only field left.
        FormBody ot = new PostParam_get_ot("", "id-token").toFormBody();
        assertEquals(1, ot.size());
        assertEquals("id_token_hint", ot.name(0));
        assertEquals(0, new PostParam_get_profile("").toFormBody().size());
        // A null value is dropped the same way as an empty string.
        assertEquals(0, new PostParam_set_cookie(null).toFormBody().size());
        assertEquals(0, new PostParam_get_endpoint("").toFormBody().size());
    }

    @Test
    public void randomValuesAndChallengesAre43UrlSafeCharacters() {
        for (String value : new String[] {SecurityRandomValueGenerator.generate(),
                SecurityRandomValueGenerator.generateTestAPILessThan26(), CodeChallengeGenerator.generateCodeVerifier()}) {
            // Forty-three characters of the URL-safe Base64 alphabet is the length of 32 bytes
            // encoded without padding, and the shortest verifier that RFC 7636 allows; the value
            // is passed as the message so a failure shows it.
            assertTrue(value, value.matches("[A-Za-z0-9_-]{43}"));
        }
        // RFC 7636 Appendix B
        assertEquals("E9Melhoa2OwvFrEMTJguCHaoeK1t8URWbuGJSstw-cM",
                CodeChallengeGenerator.generateCodeChallenge("dBjftJeZ4CVP-mB92K27uhbUJU1p1r_wW1gFWFOEjXk"));
    }
}
