/*
 * Calls ConnectionHelper directly against the test server after signing in, and checks the pure
 * helpers Utils.getFormattedNumber and EPGUtil.getTimeInMillisecond. Each server call is handed an
 * Answer listener that records either the value or the error. Answer.await blocks through waitFor
 * until one of the two is set, so a test reads mValue or mError only after await returns. The
 * guide calls first fetch a channel list and then pass its LiveTV objects on to the EPG requests.
 */
package com.zalvozo.apg;

import com.zalvozo.apg.fragment.tvguide.misc.EPGUtil;
import com.zalvozo.api.data.connection_helper.ConnectionHelper;
import com.zalvozo.api.data.connection_helper.ResponseListener;
import com.zalvozo.api.data.model.EPGProgram;
import com.zalvozo.api.data.model.EPGResponse;
import com.zalvozo.api.data.model.EPGResponseList;
import com.zalvozo.api.data.model.Error;
import com.zalvozo.api.data.model.LiveTV;
import com.zalvozo.api.data.model.LiveTVListResponse;
import com.zalvozo.api.data.model.Movie;
import com.zalvozo.api.util.Utils;

import org.junit.Test;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Data-layer calls that no screen uses, and the pure rules they and the screens rest on. */
public class DataLayerJobsTest extends JobTestBase {

    /** Collects what a ConnectionHelper call reports. */
    private static class Answer<T> implements ResponseListener<T> {
        /**
         * Both fields stay null until the listener is called; await counts either one becoming
         * non-null as the answer having arrived, so a success that delivers null keeps it waiting.
         */
        T mValue;
        Error mError;

        @Override
        public void onSuccess(T response) {
            mValue = response;
        }

        @Override
        public void onFailure(Error error) {
            mError = error;
        }

        /**
         * Returns this so a call can chain straight into .mValue or .mError.
         */
        Answer<T> await() {
            waitFor("the server's answer", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return mValue != null || mError != null;
                }
            });
            return this;
        }
    }

    @Test
    public void movieDetailsAndSingleChannelGuide() {
        signIn(ALICE, ALICE_PASSWORD);
        ConnectionHelper helper = ConnectionHelper.getmInstance();

        Answer<Movie> movie = new Answer<>();
        // A known id must arrive through onSuccess with no error recorded.
        helper.getMovieDetails("tt9000001", movie);
        Movie m = movie.await().mValue;
        assertNull(movie.mError);
        assertEquals("The Long Road", m.getTitle());
        assertEquals("1994", m.getYear());
        assertEquals("Drama/Crime/Thriller", m.getGenres());
        assertEquals("1234567", m.getVotes());
        assertEquals("780278400", m.getReleased());
        assertTrue(m.getPlot().startsWith("Two strangers share a long drive"));
        Answer<Movie> unknown = new Answer<>();
        // An unknown id must come back through onFailure with the server's message, leaving mValue
        // null.
        helper.getMovieDetails("tt0000000", unknown);
        assertEquals("Title not found", unknown.await().mError.getMessage());

        Answer<LiveTVListResponse> news = new Answer<>();
        helper.getLiveTvList("news", news);
        // The first "news" channel supplies the LiveTV whose guide id drives the single-channel
        // request.
        LiveTV channel = news.await().mValue.getLiveTVList().get(0);
        assertEquals("NewsOne.tv", channel.getEpg());
        Answer<EPGResponse> guide = new Answer<>();
        helper.getSingleChannelEPG(channel, guide);
        EPGResponse epg = guide.await().mValue;
        // The response must hold the very LiveTV object passed in, not a copy.
        assertSame(channel, epg.getChannel());
        assertEquals("NewsOne.tv", epg.getChannelId());
        // channel 101 starts its "news" pool at "Weather" (30 min), then "World Today" (90 min),
        // from midnight two days before the day the server started (today, or yesterday when
        // the run crossed midnight)
        List<EPGProgram> programmes = epg.getEpgs();
        // Times are XMLTV style, for example "20240301123015 +0000": wall clock, a space, then a
        // numeric offset.
        DateTimeFormatter xmltv = DateTimeFormatter.ofPattern("yyyyMMddHHmmss Z");
        OffsetDateTime day = OffsetDateTime.parse(programmes.get(0).getStart(), xmltv);
        // The first programme, seen in the device's zone, must start exactly at midnight.
        assertEquals(LocalTime.MIDNIGHT, day.atZoneSameInstant(ZoneId.systemDefault()).toLocalTime());
        // Counted against today's date, the first day lies 2 days back, or 3 when the run crossed
        // midnight after the server started.
        long daysBack = ChronoUnit.DAYS.between(day.toLocalDate(), LocalDate.now());
        assertTrue(daysBack == 2 || daysBack == 3);
        assertEquals("Weather", programmes.get(0).getTitle());
        assertEquals("The forecast for the days ahead.", programmes.get(0).getDescription());
        // Stops are built by formatting the expected instant with the same pattern, so offset text
        // must match too: Weather ends at 00:30, World Today at 02:00 (30 + 90 minutes).
        assertEquals(xmltv.format(day.plusMinutes(30)), programmes.get(0).getStop());
        assertEquals("World Today", programmes.get(1).getTitle());
        assertEquals(xmltv.format(day.plusMinutes(120)), programmes.get(1).getStop());
        // five days of programmes, none lost: each starts where the one before stops
        assertTrue(programmes.size() > 5 * 24 * 60 / 90);
        // The check compares raw strings, so each start must repeat the previous stop character
        // for character.
        for (int i = 1; i < programmes.size(); i++)
            assertEquals(programmes.get(i - 1).getStop(), programmes.get(i).getStart());
    }

    @Test
    public void guideBatchSkipsChannelWithoutGuideId() {
        signIn(ALICE, ALICE_PASSWORD);
        Answer<LiveTVListResponse> kids = new Answer<>();
        ConnectionHelper.getmInstance().getLiveTvList("kids", kids);
        List<LiveTV> channels = kids.await().mValue.getLiveTVList();
        // The fifth "kids" channel has no guide id.
        assertNull(channels.get(4).getEpg());
        Answer<EPGResponseList> guides = new Answer<>();
        ConnectionHelper.getmInstance().getMultipleChannelEPG(guides, channels);
        // The count of 4 reflects that channel being left out of the batch.
        assertEquals(4, guides.await().mValue.getEpgResponseList().size());
    }

    @Test
    public void formattedNumber() {
        // Digits are grouped by three from the right; "999" and "0" get no separator, while "n/a"
        // and the empty string come back unchanged.
        assertEquals("1,234,567", Utils.getFormattedNumber("1234567"));
        assertEquals("1,000,005", Utils.getFormattedNumber("1000005"));
        assertEquals("12,045", Utils.getFormattedNumber("12045"));
        assertEquals("1,000", Utils.getFormattedNumber("1000"));
        assertEquals("999", Utils.getFormattedNumber("999"));
        assertEquals("0", Utils.getFormattedNumber("0"));
        assertEquals("n/a", Utils.getFormattedNumber("n/a"));
        assertEquals("", Utils.getFormattedNumber(""));
    }

    @Test
    public void xmltvTime() {
        // Expected value: 2024-03-01 12:30:15 read in the device's default zone, as epoch
        // milliseconds.
        long noon = LocalDateTime.of(2024, 3, 1, 12, 30, 15).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        // the wall-clock part is read in the device's zone; the offset after the space is ignored
        assertEquals(noon, EPGUtil.getTimeInMillisecond(null, "20240301123015 +0000"));
        assertEquals(noon, EPGUtil.getTimeInMillisecond(null, "20240301123015 +0530"));
        assertEquals(noon, EPGUtil.getTimeInMillisecond(null, "20240301123015 -0500"));
        // A letter O in place of a digit makes the parse fail, which returns -1.
        assertEquals(-1, EPGUtil.getTimeInMillisecond(null, "2024O301123015 +0000"));
        // Without the space and offset the string is also rejected with -1, so the ignored offset
        // must still be present.
        assertEquals(-1, EPGUtil.getTimeInMillisecond(null, "20240301123015"));
    }
}
