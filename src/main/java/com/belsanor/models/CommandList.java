/*
 * Builds a fixed catalog of ticket commands for display. Each Command carries a readable label and
 * one or more OptionCommand entries, each pairing a command syntax with an example and a flag for
 * whether it takes parameters. The constructor fills the public commandArray by calling one
 * builder per group, so list order is call order. The two public builders, for accept and
 * create-ticket, are not called by the constructor. Calling either appends its group after the
 * default ones, and calling any builder again appends a duplicate group.
 */
package com.belsanor.models;

import java.util.ArrayList;

public class CommandList {

    private static final String EX_ADD_PURCHASE = "#purchase 13 4gb USB Thumb Drive $12.72";
    private static final String EX_SET_CUSTOM_ATTRIBUTE = "#set attribute name=attribute value (#set Floor Number=14)";
    private static final String EX_SHORT_PRIORITY = "#pri 1";
    private static final String EX_TIME_WORKED_ADDED = "#add 2h";
    private static final String EX_TIME_WORKED = "#worked 10m";
    /**
     * Used as the example for every three-argument option built with NO_PARAMETERS, so bare
     * commands share one example text.
     */
    private static final String EX_NO_PARAMETERS = "(no parameters required)";
    private static final String EX_DUE_IN = "#due in 3 weeks";
    private static final String EX_DUE = "#due July 15, 2009";
    private static final String EX_CREATE = "#created by user_email";
    private static final String EX_PRIVATE = "#private comment";
    private static final String EX_CC = "#cc someone@mail.example";
    private static final String EX_ASSIGN = "#assign to Bob";
    private static final String EX_CATEGORIZE = "#category maintenance";
    private static final String EX_CLOSE_DUPLICATE_TICKET = "#dup 10";

    /**
     * Some syntaxes, this one and OP_CLOSE_DUPLICATE_TICKET, carry bracketed placeholders such as
     * [count] and [ticket id] inside the syntax text itself.
     */
    private static final String OP_ADD_PURCHASE = "#purchase [count] purchased-item [price]";
    static final String OP_ADD_NOTE = "#note";
    private static final String OP_SET_CUSTOM_ATTRIBUTE = "#set";
    private static final String OP_CATEGORIZE_TICKET = "#category";
    private static final String OP_ACCEPT = "#accept";
    /**
     * Several syntaxes are prefixes of others: #assign to of #assign to me, #due of the three #due
     * variants, and #mute of #mute off. A prefix test with the shorter form also matches the
     * longer one.
     */
    private static final String OP_ASSIGN_TO_ME = "#assign to me";
    private static final String OP_ASSIGN = "#assign to";
    private static final String OP_CREATE = "#created by";
    private static final String OP_COMMENT_PRIVATE = "#private";
    private static final String OP_DUE_TOMORROW = "#due tomorrow";
    private static final String OP_DUE_NOW = "#due now";
    private static final String OP_DUE_IN = "#due in";
    private static final String OP_DUE = "#due";
    private static final String OP_PRIORITY_LOW = "#priority low";
    private static final String OP_PRIORITY_MEDIUM = "#priority medium";
    private static final String OP_PRIORITY_HIGH = "#priority high";
    private static final String OP_SHORT_PRIORITY = "#pri";
    private static final String OP_CLOSE_TICKET = "#close";
    private static final String OP_CC = "#cc";
    private static final String OP_CLOSE_DUPLICATE_TICKET = "#dup [ticket id]";
    private static final String OP_TIME_WORKED_ADDED = "#add";
    private static final String OP_TIME_WORKED = "#worked";

    /**
     * Passed as the last OptionCommand argument: 0 marks an option used bare, and 1 one whose
     * example shows an argument after the syntax.
     */
    private static final int NO_PARAMETERS = 0;
    private static final int HAS_PARAMETERS = 1;

    /**
     * This label and OP_ADD_NOTE are package-private, unlike the rest, so other classes in
     * com.belsanor.models can read them.
     */
    static final String LB_ADD_COMMENTS_AS_NOTE = "Add comments as a note";
    private static final String LB_ADD_PURCHASE = "Add a purchase";
    private static final String LB_SET_CUSTOM_ATTRIBUTE = "Set your custom attributes";
    private static final String LB_CATEGORIZE_TICKET = "Categorize the ticket";
    private static final String LB_ACCEPT_TICKET = "Accept a ticket";
    private static final String LB_ASSIGN_TICKET = "Assign the ticket";
    private static final String LB_CREATE_TICKET_SOMEONE = "Create a ticket for someone else";
    private static final String LB_COMMENT_PRIVATE = "Make a private comment";
    private static final String LB_SET_DUE = "Set due dates";
    private static final String LB_PRIORITY = "Priority of a ticket";
    private static final String LB_CLOSE_TICKET = "Close a ticket";
    private static final String LB_CC_A_USER = "CC a user";
    private static final String LB_CLOSE_DUPLICATE_TICKET = "Close as duplicate";
    private static final String LB_TIME_WORKED = "Time worked on a ticket";
    private static final String LB_REOPEN_CLOSED_TICKET = "Reopen a closed ticket";
    private static final String LB_RELEATE_TICKET_MACHINE = "Relate the ticket to a machine";
    private static final String LB_MUTE_TICKET = "Mute a Ticket";
    private static final String LB_UN_MUTE_TICKET = "Un-Mute a Ticket";
    private static final String LB_UNASSIGN_TICKET = "Unassign a ticket";
    private static final String OP_MUTE = "#mute";
    /**
     * Differs from #mute only by its suffix, yet each is built as its own Command with its own
     * label.
     */
    private static final String OP_UN_MUTE = "#mute off";
    private static final String OP_UNASSIGN_TICKET = "#unassign";
    private static final String OP_RELEATE = "#relate";
    private static final String OP_REOPEN = "#reopen";


    /**
     * Public and mutable, so anything a caller adds or removes changes what later readers see.
     * Order is the insertion order from the builders.
     */
    public ArrayList<Command> commandArray = new ArrayList<>();

    /**
     * Call order sets the display order of the sixteen default groups, from time worked first to
     * add purchase last.
     */
    public CommandList() {
        addedCommandTime();
        addedCommandPriority();
        addedCommandClose();
        addedCommandCloseDuplicate();
        addedCommandDate();
        addedCommandAssign();
        addedCommandCC();
        addedCommandMakeCommentPrivate();
        addedCommandMute();
        addedCommandUnMute();
        addedCommandSetCustomAttributes();
        addedCommandCategorize();
        addedCommandReopen();
        addedCommandRelate();
        addedCommandUnassign();
        addedCommandAddPurchase();
    }

    /*
     Adds #worked to command array
     */
    void addedCommandTime() {
        // Both time syntaxes go under the one time-worked label, each with its own example, 10m
        // and 2h, kept in the order added.
        OptionCommand optionCommand1 = new OptionCommand(OP_TIME_WORKED, EX_TIME_WORKED, HAS_PARAMETERS);
        OptionCommand optionCommand2 = new OptionCommand(OP_TIME_WORKED_ADDED, EX_TIME_WORKED_ADDED, HAS_PARAMETERS);

        Command command1 = new Command(LB_TIME_WORKED);
        command1.addOptionCommand(optionCommand1);
        command1.addOptionCommand(optionCommand2);
        commandArray.add(command1);
    }

    /*
    Adds priority option command to command array
     */
    void addedCommandPriority() {
        // Options are added high, low, medium, then the short form, so that is their order inside
        // the group. Only #pri takes a value, as its example #pri 1 shows.
        OptionCommand optionCommand1 = new OptionCommand(OP_PRIORITY_HIGH, EX_NO_PARAMETERS, NO_PARAMETERS);
        OptionCommand optionCommand2 = new OptionCommand(OP_PRIORITY_LOW, EX_NO_PARAMETERS, NO_PARAMETERS);
        OptionCommand optionCommand3 = new OptionCommand(OP_PRIORITY_MEDIUM, EX_NO_PARAMETERS, NO_PARAMETERS);
        OptionCommand optionCommand4 = new OptionCommand(OP_SHORT_PRIORITY, EX_SHORT_PRIORITY, HAS_PARAMETERS);

        Command command = new Command(LB_PRIORITY);
        command.addOptionCommand(optionCommand1);
        command.addOptionCommand(optionCommand2);
        command.addOptionCommand(optionCommand3);
        command.addOptionCommand(optionCommand4);
        commandArray.add(command);

    }

    /*
    Adds #close op command
     */
    void addedCommandClose() {
        OptionCommand optionCommand = new OptionCommand(OP_CLOSE_TICKET, EX_NO_PARAMETERS, NO_PARAMETERS);
        Command command = new Command(LB_CLOSE_TICKET);
        command.addOptionCommand(optionCommand);
        commandArray.add(command);
    }

    /*
    Adds #dup command to command array.
     */
    void addedCommandCloseDuplicate() {
        // The syntax text holds the [ticket id] placeholder, while the example gives a concrete
        // id, 10.
        OptionCommand optionCommand = new OptionCommand(OP_CLOSE_DUPLICATE_TICKET, EX_CLOSE_DUPLICATE_TICKET, HAS_PARAMETERS);
        Command command = new Command(LB_CLOSE_DUPLICATE_TICKET);
        command.addOptionCommand(optionCommand);
        commandArray.add(command);

    }

    /*
    Adds #due command to command array
     */
    void addedCommandDate() {
        // #due and #due in take a date or a span (July 15, 2009; in 3 weeks), while #due now and
        // #due tomorrow stand alone, hence EX_NO_PARAMETERS.
        OptionCommand optionCommand1 = new OptionCommand(OP_DUE, EX_DUE, HAS_PARAMETERS);
        OptionCommand optionCommand2 = new OptionCommand(OP_DUE_IN, EX_DUE_IN, HAS_PARAMETERS);
        OptionCommand optionCommand3 = new OptionCommand(OP_DUE_NOW, EX_NO_PARAMETERS, NO_PARAMETERS);
        OptionCommand optionCommand4 = new OptionCommand(OP_DUE_TOMORROW, EX_NO_PARAMETERS, NO_PARAMETERS);

        Command command = new Command(LB_SET_DUE);
        command.addOptionCommand(optionCommand1);
        command.addOptionCommand(optionCommand2);
        command.addOptionCommand(optionCommand3);
        command.addOptionCommand(optionCommand4);
        commandArray.add(command);
    }

    /*
    Adds #assign command to command array
     */
    void addedCommandAssign() {
        // Only #assign to is added here; #assign to me belongs to the accept group, which the
        // constructor does not build.
        OptionCommand optionCommand = new OptionCommand(OP_ASSIGN, EX_ASSIGN, HAS_PARAMETERS);
        Command command = new Command(LB_ASSIGN_TICKET);
        command.addOptionCommand(optionCommand);
        commandArray.add(command);
    }

    /*
    Adds #cc command to command array
     */
    void addedCommandCC() {
        OptionCommand optionCommand = new OptionCommand(OP_CC, EX_CC, HAS_PARAMETERS);
        Command command = new Command(LB_CC_A_USER);
        command.addOptionCommand(optionCommand);
        commandArray.add(command);
    }

    /*
    Adds #private command to command array
     */
    void addedCommandMakeCommentPrivate() {
        OptionCommand optionCommand = new OptionCommand(OP_COMMENT_PRIVATE, EX_PRIVATE, HAS_PARAMETERS);
        Command command = new Command(LB_COMMENT_PRIVATE);
        command.addOptionCommand(optionCommand);
        commandArray.add(command);
    }

    /**
     * Not called by the constructor, so the accept group with #accept and #assign to me is in
     * commandArray only after a caller invokes this. It then lands after the sixteen default
     * groups, and each call appends another copy.
     */
    public void addedCommandAccept() {
        OptionCommand optionCommand1 = new OptionCommand(OP_ACCEPT, EX_NO_PARAMETERS, NO_PARAMETERS);
        OptionCommand optionCommand2 = new OptionCommand(OP_ASSIGN_TO_ME, EX_NO_PARAMETERS, NO_PARAMETERS);
        Command command = new Command(LB_ACCEPT_TICKET);
        command.addOptionCommand(optionCommand1);
        command.addOptionCommand(optionCommand2);
        commandArray.add(command);
    }

    /**
     * Like addedCommandAccept, this runs only on an explicit call and appends after the default
     * groups.
     */
    public void addedCommandCreateTicket() {
        OptionCommand optionCommand = new OptionCommand(OP_CREATE, EX_CREATE, HAS_PARAMETERS);
        Command command = new Command(LB_CREATE_TICKET_SOMEONE);
        command.addOptionCommand(optionCommand);
        commandArray.add(command);
    }

    /*
    Adds #mute to command array
     */
    void addedCommandMute() {
        OptionCommand muteCommand = new OptionCommand(OP_MUTE, EX_NO_PARAMETERS, NO_PARAMETERS);
        Command command = new Command(LB_MUTE_TICKET);
        command.addOptionCommand(muteCommand);
        commandArray.add(command);
    }

    /*
    Adds #mute off to command array
     */
    void addedCommandUnMute() {
        OptionCommand unMuteCommand = new OptionCommand(OP_UN_MUTE, EX_NO_PARAMETERS, NO_PARAMETERS);
        Command command = new Command(LB_UN_MUTE_TICKET);
        command.addOptionCommand(unMuteCommand);
        commandArray.add(command);
    }

    /*
    Adds #set to command array
     */
    void addedCommandSetCustomAttributes() {
        // The example text embeds its own usage pattern and a sample in parentheses, so it carries
        // the whole name=value explanation.
        OptionCommand optionCommand = new OptionCommand(OP_SET_CUSTOM_ATTRIBUTE, EX_SET_CUSTOM_ATTRIBUTE, HAS_PARAMETERS);
        Command command = new Command(LB_SET_CUSTOM_ATTRIBUTE);
        command.addOptionCommand(optionCommand);
        commandArray.add(command);
    }

    /*
    Adds #category to command array
     */
    void addedCommandCategorize() {
        OptionCommand optionCommand = new OptionCommand(OP_CATEGORIZE_TICKET, EX_CATEGORIZE, HAS_PARAMETERS);
        Command command = new Command(LB_CATEGORIZE_TICKET);
        command.addOptionCommand(optionCommand);
        commandArray.add(command);
    }

    /*
    Adds #reopen to command array
     */
    void addedCommandReopen() {
        OptionCommand optionCommand = new OptionCommand(OP_REOPEN, EX_NO_PARAMETERS, NO_PARAMETERS);
        Command command = new Command(LB_REOPEN_CLOSED_TICKET);
        command.addOptionCommand(optionCommand);
        commandArray.add(command);
    }

    /*
    Adds #relate to command array
     */
    void addedCommandRelate() {
        // Uses the two-argument OptionCommand constructor, so no example string is passed for
        // #relate, unlike the other parameterised options.
        OptionCommand optionCommand = new OptionCommand(OP_RELEATE, HAS_PARAMETERS);
        Command command = new Command(LB_RELEATE_TICKET_MACHINE);
        command.addOptionCommand(optionCommand);
        commandArray.add(command);
    }

    /*
    Adds #unassign to command array
     */
    void addedCommandUnassign() {
        // Also the two-argument constructor: #unassign gets no example, not even EX_NO_PARAMETERS.
        OptionCommand optionCommand = new OptionCommand(OP_UNASSIGN_TICKET, NO_PARAMETERS);
        Command command = new Command(LB_UNASSIGN_TICKET);
        command.addOptionCommand(optionCommand);
        commandArray.add(command);
    }

    void addedCommandAddPurchase() {
        // The syntax brackets the count and price around the item; the example fills them with
        // count 13, an item name and price $12.72.
        OptionCommand optionCommand = new OptionCommand(OP_ADD_PURCHASE, EX_ADD_PURCHASE, HAS_PARAMETERS);
        Command command = new Command(LB_ADD_PURCHASE);
        command.addOptionCommand(optionCommand);
        commandArray.add(command);
    }
}
