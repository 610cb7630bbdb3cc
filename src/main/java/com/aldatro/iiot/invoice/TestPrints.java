package com.aldatro.iiot.invoice;

/**
 * The test page for each paper width, with the feeds before and after it.
 */
public class TestPrints {

    public static byte[] twoInchTestPrint(int feedBefore, int feedAfter) {
        return testPrint(EscPos.TWO_INCH, "2 Inch", feedBefore, feedAfter);
    }

    public static byte[] threeInchTestPrint(int feedBefore, int feedAfter) {
        return testPrint(EscPos.THREE_INCH, "3 Inch", feedBefore, feedAfter);
    }

    public static byte[] fourInchTestPrint(int feedBefore, int feedAfter) {
        return testPrint(EscPos.FOUR_INCH, "4 Inch", feedBefore, feedAfter);
    }

    // a ruler of digits across the line shows that the width fits the paper
    private static byte[] testPrint(int width, String name, int feedBefore, int feedAfter) {
        StringBuilder ruler = new StringBuilder();
        for (int i = 1; i <= width; i++) {
            ruler.append(i % 10);
        }
        return new EscPos(width).init().feed(feedBefore).align(1).bold(true).line("TEST PRINT")
                .bold(false).line(name + ", " + width + " characters a line").align(0).rule()
                .line(ruler.toString()).rule().feed(feedAfter).cut().bytes();
    }
}
