package com.solnonia.vtlib.vbus.utils.command;

import com.github.pires.obd.a.a_2;

public class CommandRequest
{
    /**
     * Wraps one command with its lifecycle state; the state starts as NEW and changes only through
     * setState.
     */
    private a_2 command;
    private CommandState state;
    private Long lastUpdate;

    public CommandRequest(a_2 command)
    {
        this.command = command;
        state = CommandState.NEW;
    }

    public void setLastUpdate(Long lastUpdate)
    {
        this.lastUpdate = lastUpdate;
    }

    public a_2 getCommand()
    {
        return command;
    }

    public void setState(CommandState state)
    {
        this.state = state;
    }

    public enum CommandState
    {
        NEW,
        RUNNING,
        FINISHED,
        EXECUTION_ERROR,
        QUEUE_ERROR,
        NOT_SUPPORTED
    }
}
