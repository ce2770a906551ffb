/*
 * Checks three things about CommandalkonState through its public methods: the order that
 * getNextState walks from OSV, which states report isLogoutEnabled as false, and that states whose
 * canDetectChange is false return themselves from detectStateChange. Each check reads the enum
 * directly, with no app or device set up.
 */
package com.solnonia.hvat.commandalkon.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The Command Alkon workflow: its cycle of states, and the states in which logout is blocked. */
public class CommandalkonStateTest {

    @Test
    public void statesFollowTheReadyMixCycle() {
        List<CommandalkonState> path = new ArrayList<>();
        CommandalkonState state = CommandalkonState.OSV;
        // Eleven steps from OSV run through IYD and on into LDS and TJB again, which shows that
        // the cycle loops back to LDS rather than to OSV or DLI.
        for (int i = 0; i < 11; i++) {
            state = state.getNextState();
            path.add(state);
        }
        assertEquals(Arrays.asList(CommandalkonState.DLI, CommandalkonState.ISV, CommandalkonState.LDS,
                CommandalkonState.TJB, CommandalkonState.AJB, CommandalkonState.POU, CommandalkonState.WSH,
                CommandalkonState.TPL, CommandalkonState.IYD, CommandalkonState.LDS, CommandalkonState.TJB), path);
    }

    @Test
    public void logoutIsBlockedFromLoadingUntilBackToPlant() {
        for (CommandalkonState state : CommandalkonState.values()) {
            boolean blocked = Arrays.asList(CommandalkonState.LDS, CommandalkonState.TJB, CommandalkonState.AJB,
                    CommandalkonState.POU, CommandalkonState.WSH, CommandalkonState.TPL).contains(state);
            // The state's name is the failure message, so a failing state is named. Every enum
            // value is checked, so a newly added state must have logout enabled unless it is added
            // to the list above.
            assertEquals(state.name(), !blocked, state.isLogoutEnabled());
        }
    }

    @Test
    public void statesThatCannotDetectAChangeStayWhereTheyAre() {
        for (CommandalkonState state : Arrays.asList(CommandalkonState.ISV, CommandalkonState.AJB,
                CommandalkonState.POU, CommandalkonState.IYD, CommandalkonState.OSV)) {
            assertFalse(state.canDetectChange());
            // The argument is null, so this also requires these states to return themselves
            // without using it.
            assertSame(state, state.detectStateChange(null));
        }
        assertTrue(CommandalkonState.LDS.canDetectChange());
    }
}
