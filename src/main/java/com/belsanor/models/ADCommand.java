/*
 * Carries a single command string, set by the caller or defaulting to the password reset command.
 */
package com.belsanor.models;

public class ADCommand {

        public String command;

        /**
         * Defaults to the password reset command.
         */
        public ADCommand(){
                this.command = "reset_password";
        }

        public ADCommand(String command) {
                this.command = command;
        }
}
