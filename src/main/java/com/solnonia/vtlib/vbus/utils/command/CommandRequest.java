/*
 * Pairs one OBD command with a lifecycle state, an id and a last-update stamp; each request starts
 * in NEW, and callers move it through CommandState with setState.
 */
package com.solnonia.vtlib.vbus.utils.command;

import com.github.pires.obd.commands.ObdCommand;
public class CommandRequest
{
    private ObdCommand command;
    private CommandState state;
    /**
     * Boxed Long, so this and id stay null until their setters are called.
     */
    private Long lastUpdate;
    private Long id;

    public CommandRequest(ObdCommand command)
    {
        this.command = command;
        state = CommandState.NEW;
    }

    public void setId(Long id)
    {
        this.id = id;
    }

    public void setLastUpdate(Long lastUpdate)
    {
        this.lastUpdate = lastUpdate;
    }

    public ObdCommand getCommand()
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
