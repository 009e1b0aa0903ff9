/*
 * Checks a simulator response against the expected message with JUnit assertions, so a mismatch
 * fails the test and names the field. assertResponse works on clones and flattens tagged subfields
 * of field 104 in the response. It then runs processResponse and any post-evaluation script, and
 * finally compares the packed bytes. processResponse handles the '!', '*M', '*E' and '*A' markers,
 * removing handled fields from both sides, so the byte comparison covers the remaining fields.
 */
package org.jpos.junit_support.simulator;

import bsh.EvalError;
import bsh.Interpreter;

import java.util.Arrays;
import java.util.Optional;

import org.jpos.iso.FSDISOMsg;
import org.jpos.iso.ISOComponent;
import org.jpos.iso.ISOException;
import org.jpos.iso.ISOField;
import org.jpos.iso.ISOMsg;
import org.jpos.iso.ISOPackager;
import org.jpos.iso.ISOUtil;
import org.jpos.iso.MUX;
import org.jpos.simulator.TestCase;
import org.jpos.tlv.ISOTaggedField;
import org.jpos.util.Log;
import org.jpos.util.LogEvent;
import org.junit.Assert;

/**
 * Test case runner that checks the responses with JUnit assertions
 */
public class JunitSingleTestCaseRunner extends SingleTestCaseRunner {

    JunitSingleTestCaseRunner(Interpreter interpreter, MUX mux, Log log, ISOPackager packager) {
        super(interpreter, mux, log, packager);
    }

    protected boolean assertResponse(final TestCase tc, final Interpreter interpreter, final LogEvent evt) throws ISOException, EvalError {
        // A null response is reported as a timeout using the case's timeout value.
        Assert.assertNotNull(String.format("Timeout after %d", tc.getTimeout()), tc.getResponse());

        ISOMsg response = (ISOMsg) tc.getResponse().clone();
        unTLVMsg(response, 104);

        ISOMsg expected = (ISOMsg) tc.getExpectedResponse().clone();
        ISOMsg er = (ISOMsg) tc.getExpandedRequest().clone();
        // The clone gets the original response header so headers take part in the packed
        // comparison.
        response.setHeader(tc.getResponse().getHeader());

        Assert.assertTrue("processResponse fail", processResponse(er, response, expected, interpreter, evt));

        // Both messages are packed with the same packager so the byte comparison is like for like.
        ISOPackager p =  packager;
        expected.setPackager(p);
        response.setPackager(p);

        // A script returning false sets result code 1 and returns false without an assertion;
        // results that are not Boolean are ignored.
        if (tc.getPostEvaluationScript() != null) {
            interpreter.set("testcase", tc);
            interpreter.set("response", tc.getResponse());
            Object ret = interpreter.eval(tc.getPostEvaluationScript());
            if (ret instanceof Boolean) {
                if (!((Boolean)ret).booleanValue()) {
                    tc.setResultCode(1);
                    return false;
                }
            }
        }
        // With no expected header, the response header is dropped so it cannot cause a mismatch.
        if (expected.getHeader() == null) {
            response.setHeader((byte[]) null);
        }

        if (!Arrays.equals(response.pack(), expected.pack())) {
            // The two hex dumps differ here, so assertEquals fails with a readable diff;
            // Assert.fail only guards that path.
            Assert.assertEquals("Pack mismatch", ISOUtil.hexdump(expected.pack()), ISOUtil.hexdump(response.pack()));
            Assert.fail("The previous check should fail");
        }

        tc.setResultCode(0);
        return true;
    }

    protected boolean processResponse(final ISOMsg er,
                                      final ISOMsg response,
                                      final ISOMsg expected,
                                      final Interpreter interpreter,
                                      final LogEvent evt)
            throws EvalError
    {

        // Covers every field number used by either message. Fields the expected message lacks are
        // unset in the response, so extra response fields never cause a mismatch.
        int maxField = Math.max(response.getMaxField(), expected.getMaxField());

        for (int i=0; i<=maxField; i++) {
            if (expected.hasField(i)) {
                ISOComponent c = expected.getComponent(i);

                if (c instanceof ISOField) {
                    String value = expected.getString(i);


                    // The text after '!' is evaluated in the interpreter with value bound to the
                    // response field's data. A Boolean result must be true; a String result is
                    // compared only when the response has the field. A lone "!" is compared as a
                    // literal.
                    if (value.length() > 1 && value.charAt(0) == '!') {
                        String responseData = getFieldDataString(response, i);

                        interpreter.set("value", responseData);
                        Object ret = interpreter.eval(value.substring(1));
                        if (ret instanceof Boolean) {
                            Assert.assertTrue(String.format("field[%d] Boolean eval returned false", i), (Boolean) ret);
                        } else if (ret instanceof String) {
                            if (response.hasField(i)) {
                                Assert.assertEquals(String.format("field[%d] Received:[%s] Expected:[%s]", i, responseData, ret), ret, responseData);
                            }
                        }

                        response.unset(i);
                        expected.unset(i);
                    } else if (value.startsWith("*M")) { // MANDATORY
                        // Mandatory: the field must be present, and then both sides are cleared
                        // without comparing values.
                        if (response.hasField(i)) {
                            unset(response, i);
                            unset(expected, i);
                        } else {
                            Assert.fail(String.format("field[%d] Mandatory field missing", i));
                        }
                    } else if (value.startsWith("*E")) { // ECHO
                        // Echo: the expected value becomes the request's value and the field is
                        // left set, so the packed comparison checks the echo.
                        if (response.hasField (i) && er.hasField(i)) {
                            expected.set(i, er.getString(i));
                        } else {
                            Assert.fail(String.format("field[%d] Echo field missing", i));
                        }
                    } else if (value.startsWith("*A")) { // Field should not be set
                        // The response must not contain the field.
                        Assert.assertFalse(String.format("field[%d] Received:[%s] Expected: Not to be set", i, response.getString(i)), response.hasField(i));

                        response.unset(i);
                        expected.unset(i);
                    } else if (response.hasField (i)) { // Field is set, check value
                        Assert.assertEquals(String.format("field[%d] mismatch", i), value, response.getString (i));
                    }
                } else if (c instanceof ISOMsg) {  // ISO Message inside ISO Message
                    ISOMsg innerExpected = (ISOMsg) c;
                    ISOMsg innerResponse = (ISOMsg) response.getComponent(i);
                    ISOMsg innerExpandedRequest = (ISOMsg) er.getComponent(i);

                    // Nested messages are checked with the same rules; a missing inner response is
                    // left to the packed comparison.
                    if (innerResponse != null) {
                        innerResponse.setPackager(null);

                        processResponse(innerExpandedRequest, innerResponse, innerExpected, interpreter, evt); // FIXME, check result
                    }
                }
            } else {
                response.unset(i);
            }
        }

        return true;
    }

    /**
     * Uses the field's string value, or else the hex of the packed component; null when the field
     * is absent or packing fails.
     */
    private String getFieldDataString(final ISOMsg response, final int field) {
        return Optional.ofNullable(response.getString(field)).orElseGet(() -> {
            ISOComponent component;
            try {
                component = response.getComponent(field);

                return component == null ? null : ISOUtil.hexString(component.pack());
            } catch (ISOException e) {
                return null;
            }
        });
    }

    /**
     * Replaces each tagged subfield of field i with a plain string field numbered by its decimal
     * tag, unwrapping one extra tagged layer. For example, tagged subfield 1 with tag "80" and
     * value "X" becomes field 80 = "X". A non-numeric tag throws NumberFormatException.
     */
    private void unTLVMsg(ISOMsg msg, int i) throws ISOException {
        ISOComponent sub = msg.getComponent(i);

        if (sub instanceof ISOMsg) {
            ISOMsg f = (ISOMsg) sub;

            for (int j=0; j<=f.getMaxField(); j++) {
                ISOComponent subField = f.getComponent(j);

                if (subField instanceof ISOTaggedField) {
                    ISOTaggedField tagged = (ISOTaggedField) subField;
                    int tag = Integer.parseInt(tagged.getTag());

                    if (tagged.getDelegate() instanceof ISOTaggedField) {
                        tagged = (ISOTaggedField) tagged.getDelegate();
                    }

                    f.unset(j);
                    f.set(tag, tagged.getDelegate().getValue().toString());
                }

                System.out.println(f.getString(j));
            }
        }
    }

    private void unset(final ISOMsg msg, final int i) {
        // An FSDISOMsg is cleared through its FSDMsg, by field name given as the number's text.
        if (msg instanceof FSDISOMsg) {
            FSDISOMsg fsdisoMsg = (FSDISOMsg) msg;
            fsdisoMsg.getFSDMsg().set("" + i, null);
        } else {
            msg.unset(i);
        }
    }

}
