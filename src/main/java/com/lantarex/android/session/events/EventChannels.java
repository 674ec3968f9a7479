package com.lantarex.android.session.events;

import com.lantarex.android.session.Connection;
import com.lantarex.android.session.ObserverGroup;
import com.lantarex.android.session.reading.Channels;

/**
 * Builds one reader per chat and session channel. Connection messages reach all of them through a
 * single observer group.
 */
public class EventChannels
{
    public final Channels.SessionControl sessionControl;
    public final Channels.SessionStatus sessionStatus;
    public final Channels.ChatFlush chatFlush;
    public final Channels.ChatRequests chatRequests;
    public final Channels.LinkChannel linkChannel;
    public final Channels.ChatStatus chatStatus;
    public final Channels.ChatLink chatLink;
    public final Channels.MemberTyping memberTyping;
    public final Channels.FormattedChannel formattedChannel;
    public final Channels.DisableLink disableLink;
    public final Channels.FileChannel fileChannel;
    public final Channels.SimpleChannel simpleChannel;

    public EventChannels(Connection connection)
    {
        // The group is registered before any channel is added. A message that arrives before the
        // constructor finishes reaches only the channels added so far.
        final ObserverGroup observers = new ObserverGroup();
        connection.addObserver(observers);
        this.sessionControl = new Channels.SessionControl(connection);
        this.sessionStatus = new Channels.SessionStatus(connection);
        this.chatFlush = new Channels.ChatFlush(connection);
        this.chatRequests = new Channels.ChatRequests(connection);
        this.linkChannel = new Channels.LinkChannel(connection);
        this.chatStatus = new Channels.ChatStatus(connection);
        this.chatLink = new Channels.ChatLink(connection);
        this.memberTyping = new Channels.MemberTyping(connection);
        this.formattedChannel = new Channels.FormattedChannel(connection);
        this.disableLink = new Channels.DisableLink(connection);
        this.fileChannel = new Channels.FileChannel(connection);
        this.simpleChannel = new Channels.SimpleChannel(connection);
        observers.add(this.sessionControl);
        observers.add(this.sessionStatus);
        observers.add(this.chatFlush);
        observers.add(this.chatRequests);
        observers.add(this.linkChannel);
        observers.add(this.chatStatus);
        observers.add(this.chatLink);
        observers.add(this.memberTyping);
        observers.add(this.formattedChannel);
        observers.add(this.disableLink);
        observers.add(this.fileChannel);
        observers.add(this.simpleChannel);
    }
}
